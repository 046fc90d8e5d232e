package com.elrorio.inet;

public class DataConnectionRequest {
    private DataTransfer transfer;
    private Object context;

    public Object getContext() {
        return context;
    }

    public void setTransfer(DataTransfer dataTransfer) {
        this.transfer = dataTransfer;
    }
}
