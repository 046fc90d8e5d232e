package com.elrorio.inet;

public class CompressionStream {
    public Object input;
    public Object inputOffset;
    public Object inputLength;
    public Object output;
    public Object outputOffset;
    public Object outputAvailable;

    public void init() {
    }

    public int deflate(int value) {
        return 0;
    }
}
