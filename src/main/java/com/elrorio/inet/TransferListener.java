package com.elrorio.inet;

public class TransferListener extends Exception {
    public TransferListener() {
    }

    public TransferListener(String message) {
        super(message);
    }

    public TransferListener(Throwable cause) {
        super(cause);
    }

    public TransferListener(String message, Throwable cause) {
        super(message, cause);
    }

    public void dataTransferred(TextLineTransferFilter textLineTransferFilter, long value, long value2) {
    }

    public void transferCompleted(TextLineTransferFilter textLineTransferFilter, long value, Throwable throwable) {
    }
}
