package com.elrorio.inet;

public abstract class AbstractCommand {
    protected Session session;
    public Object session;

    public AbstractCommand(Session session) {
        this.session = session;
    }

    public Object displayLength(int value) {
        return null;
    }
    private String parametersString;
    private String name;

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return parametersString;
    }
}
