package com.elrorio.inet.d;

public class TaskModel {
    private Object id;
    private Object user;
    private Object userName;
    private Object password;

    public Object getPassword() {
        return password;
    }

    public Object getUserName() {
        return userName;
    }

    public Object getUser() {
        return user;
    }

    public Object getId() {
        return id;
    }
}
