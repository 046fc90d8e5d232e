package com.elrorio.inet;

public class TextHeader extends PendingMessage {
    private Object text;

    public Object getText() {
        return text;
    }
    private Object value;
    private Session session;

    public TextHeader(Session session, Object value) {
        this.session = session;
        this.value = value;
    }
}
