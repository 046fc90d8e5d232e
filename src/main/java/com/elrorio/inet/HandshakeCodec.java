package com.elrorio.inet;

import com.elrorio.util.BufferOutputStream;

public class HandshakeCodec implements ExchangeMethod {
    private int type;

    public int getType() {
        return type;
    }

    public void write(MultiKeyCommand multiKeyCommand, BufferOutputStream bufferOutputStream) {
    }
}
