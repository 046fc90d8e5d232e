package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

public class ExtendedListingCodec implements Codec2 {
}
