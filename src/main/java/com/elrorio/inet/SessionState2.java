package com.elrorio.inet;

public class SessionState2 {
    private Compressor remoteSecret;
    private CipherResult remoteKey;
    private KeyExchangeResult remoteState;
    private Compressor localSecret;
    private CipherResult localKey;
    private KeyExchangeResult localState;

    public void writeMessage(PendingMessage pendingMessage) {
    }

    public PendingMessage readMessage(Session session) {
        return null;
    }

    public void setLocalState(KeyExchangeResult keyExchangeResult) {
        this.localState = keyExchangeResult;
    }

    public void setLocalKey(CipherResult cipherResult) {
        this.localKey = cipherResult;
    }

    public void setLocalSecret(Compressor compressor) {
        this.localSecret = compressor;
    }

    public void setRemoteState(KeyExchangeResult keyExchangeResult) {
        this.remoteState = keyExchangeResult;
    }

    public void setRemoteKey(CipherResult cipherResult) {
        this.remoteKey = cipherResult;
    }

    public void setRemoteSecret(Compressor compressor) {
        this.remoteSecret = compressor;
    }
}
