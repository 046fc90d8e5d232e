package com.elrorio.inet;

public class SessionIdentity {
    public static Object getSessionId(Session session) {
        return null;
    }
}
