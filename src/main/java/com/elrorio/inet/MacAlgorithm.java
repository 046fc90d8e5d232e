package com.elrorio.inet;

public class MacAlgorithm {
    public Compressor createLocal() {
        return null;
    }

    public Compressor createRemote() {
        return null;
    }
}
