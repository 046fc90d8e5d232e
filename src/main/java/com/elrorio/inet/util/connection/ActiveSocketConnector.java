package com.elrorio.inet.util.connection;

public class ActiveSocketConnector {
    private long timeout;
    private Object value3;
    private Object value2;
    private int value;
    private String text;

    public ActiveSocketConnector(String text, int value, Object value2, Object value3) {
        this.text = text;
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
    }

    public void setTimeout(long value) {
        this.timeout = value;
    }

    public Connection openConnection() {
        return null;
    }
}
