package com.elrorio.inet;

public class CompressingTransfer {
    private boolean flag;

    public CompressingTransfer(boolean flag) {
        this.flag = flag;
    }

    public CompressingTransfer() {
    }
}
