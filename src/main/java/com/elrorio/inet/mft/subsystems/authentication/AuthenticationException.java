/*
 * A checked exception for failed sign-ins, built from a message, a cause, both or neither;
 * Credentials also reads and writes its static instanceCount.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public class AuthenticationException extends Exception {
    public static int instanceCount;


    public AuthenticationException() {
    }


    public AuthenticationException(String message) {
        super(message);
    }


    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }


    public AuthenticationException(Throwable cause) {
        super(cause);
    }


}
