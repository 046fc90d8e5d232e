package com.elrorio.inet.d;

/**
 * The sign-in of an SSH client's steps: the user and the password.
 */
public class TaskModel {
    private final String user;
    private final String password;

    public TaskModel(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
