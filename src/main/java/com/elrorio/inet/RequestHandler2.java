package com.elrorio.inet;

public interface RequestHandler2 {
    void handle(ByteDataCommand byteDataCommand);
}
