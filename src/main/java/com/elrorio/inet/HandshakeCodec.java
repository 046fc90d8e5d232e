package com.elrorio.inet;

import com.elrorio.util.BufferOutputStream;

public class HandshakeCodec implements ExchangeMethod {
    private Object type;

    public Object getType() {
        return type;
    }

    public void write(MultiKeyCommand multiKeyCommand, BufferOutputStream bufferOutputStream) {
    }
}
