package com.elrorio.inet;

public class Packet extends PromptSet {
    private Object data;

    public Object getData() {
        return data;
    }
}
