package com.elrorio.inet;

public interface BinaryPayloadListener {
    void onBinaryPayloadMessage(BinaryPayloadMessage binaryPayloadMessage);
}
