package com.elrorio.inet;

/**
 * The server refused a sign-in; its reply names the methods that may go on.
 */
public class AuthFailedException extends ConnectFailedException {
    private final AuthMethodsReply reply;

    public AuthFailedException(AuthMethodsReply reply) {
        super(String.valueOf(reply));
        this.reply = reply;
    }

    public AuthMethodsReply getReply() {
        return reply;
    }
}
