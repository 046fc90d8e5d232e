package com.elrorio.inet;

public class PasswordChange {
    private String text3;
    private String text2;
    private String text;
    private Session session;

    public PasswordChange(Session session, String text, String text2, String text3) {
        this.session = session;
        this.text = text;
        this.text2 = text2;
        this.text3 = text3;
    }

    public void execute() {
    }
    private Object value;

    public PasswordChange(Session session, Object value, String text) {
        this.session = session;
        this.value = value;
        this.text = text;
    }
    private Exception error;
    private Object newPassword;
    private String oldPassword;
    private String login;

    public String getLogin() {
        return login;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public Object getNewPassword() {
        return newPassword;
    }

    public void setHandled() {
    }

    public void setError(Exception exception) {
        this.error = exception;
    }
}
