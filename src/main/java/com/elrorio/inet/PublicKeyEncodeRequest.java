package com.elrorio.inet;

import java.security.PublicKey;

public class PublicKeyEncodeRequest {
    private PublicKey publicKey;
    private Session session;

    public PublicKeyEncodeRequest(Session session, PublicKey publicKey) {
        this.session = session;
        this.publicKey = publicKey;
    }

    public Object execute() {
        return null;
    }
}
