package com.elrorio.inet;

public abstract class BatchSource {
    protected Session session;
    public Object session;

    public BatchSource(Session session) {
        this.session = session;
    }

    public void close() {
    }

    public void finish() {
    }
}
