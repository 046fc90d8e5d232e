package com.elrorio.inet;

public class DataConnectionAccessor {
    private Object port;
    private boolean passive;

    public boolean isPassive() {
        return passive;
    }

    public Object getPort() {
        return port;
    }

    public Connection openConnection() {
        return null;
    }
}
