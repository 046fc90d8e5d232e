package com.elrorio.inet;

public interface ChunkSink {
    void send(Long longValue, byte[] bytes);
}
