package com.elrorio.inet;

public class DeflateStream {
    public Object input;
    public Object inputOffset;
    public Object inputLength;
    public Object output;
    public Object outputOffset;
    public Object outputAvailable;

    public void initDeflate(int value) {
    }

    public int deflate(int value) {
        return 0;
    }
}
