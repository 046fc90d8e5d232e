package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

public class ListingCodec implements Codec2 {
}
