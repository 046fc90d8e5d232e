package com.elrorio.inet;

public class ChannelParameters {
    private Object value6;
    private Object value5;
    private Object value4;
    private long value3;
    private long value2;
    private long value;
    private String text;

    public ChannelParameters(String text, long value, long value2, long value3, Object value4, Object value5, Object value6) {
        this.text = text;
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
    }
}
