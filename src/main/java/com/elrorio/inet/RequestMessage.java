package com.elrorio.inet;

public class RequestMessage {
    private ArgumentList argumentList;
    private String text;

    public RequestMessage(String text, ArgumentList argumentList) {
        this.text = text;
        this.argumentList = argumentList;
    }
}
