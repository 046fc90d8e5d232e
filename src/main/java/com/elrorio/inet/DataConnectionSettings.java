package com.elrorio.inet;

public class DataConnectionSettings {
    private Session session;

    public DataConnectionSettings(Session session) {
        this.session = session;
    }
    private Object factory;

    public Object getFactory() {
        return factory;
    }
}
