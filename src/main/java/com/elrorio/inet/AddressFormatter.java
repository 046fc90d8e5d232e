package com.elrorio.inet;

import com.elrorio.util.net.TransportAddress;

public class AddressFormatter {
    public long format(TransportAddress transportAddress) {
        return 0;
    }
}
