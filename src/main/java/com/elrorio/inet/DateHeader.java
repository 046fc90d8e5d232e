package com.elrorio.inet;

public class DateHeader extends PendingMessage {
    private Object text;
    private String dateText;
    private Object value2;
    private Object value;
    private Session session;

    public DateHeader(Session session, Object value, Object value2) {
        this.session = session;
        this.value = value;
        this.value2 = value2;
    }

    public String getDateText() {
        return dateText;
    }

    public Object getText() {
        return text;
    }
}
