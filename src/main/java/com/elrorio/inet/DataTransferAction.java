package com.elrorio.inet;

public class DataTransferAction {
    private boolean clientModeDisabled;
    private Object context;

    public Object getContext() {
        return context;
    }

    public boolean isClientModeDisabled() {
        return clientModeDisabled;
    }
}
