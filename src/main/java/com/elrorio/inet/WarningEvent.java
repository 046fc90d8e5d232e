package com.elrorio.inet;

public class WarningEvent {
    private String text2;
    private String text;
    private int value2;
    private long value;
    private Session session;

    public WarningEvent(Session session, long value, int value2, String text, String text2) {
        this.session = session;
        this.value = value;
        this.value2 = value2;
        this.text = text;
        this.text2 = text2;
    }

    public void fire() {
    }
}
