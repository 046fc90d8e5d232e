package com.elrorio.inet;

public class TerminalSize {
    private int value4;
    private int value3;
    private int value2;
    private int value;

    public TerminalSize(int value, int value2, int value3, int value4) {
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }
}
