package com.elrorio.inet;

public class ManagementSessionEvent {
    private ManagementSession session;

    public ManagementSession getSession() {
        return session;
    }
}
