/*
 * Carries one of two kinds of sign-in message for a session. A credential request holds a user
 * name and password checked with Assert.isValidString, and is marked successful with an empty
 * message. An outcome report holds a user name, a success flag and a message, and its password is
 * empty. getParametersString returns an empty string, so neither the credentials nor the outcome
 * appear in it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LoginEvent extends PendingMessage {
    
    private final String username;
    private final String password;
    private final boolean successful;
    private final String message;

    private static final String encoded =  decodeString(decodeChars(""));

    public LoginEvent(Session session, String username, String password) {
        super(session);
        Assert.isValidString(username);
        this.username = username;
        Assert.isValidString(password);
        this.password = password;
        // Request events always report success and an empty message; only the four-argument
        // constructor can carry a failure.
        this.successful = true;
        this.message = "";
    }

    /**
     * Tells how a sign-in went.
     */
    public LoginEvent(Session session, String username, boolean successful, String message) {
        super(session);
        // Only null is rejected here, while the request constructor uses isValidString instead.
        Assert.notNull(username);
        Assert.notNull(message);
        this.username = username;
        this.password = "";
        this.successful = successful;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
    
    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String getName() {
        return encoded;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * A handler that is not a LoginVisitor makes the cast in this method throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((LoginVisitor)visitor).visit(this);
    }


    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= '(';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "ZE{#(".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
