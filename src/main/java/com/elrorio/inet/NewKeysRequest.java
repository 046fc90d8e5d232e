package com.elrorio.inet;

/**
 * Hands the result of a key exchange to the session's transport, which takes the new keys into use
 * once both sides sent SSH_MSG_NEWKEYS.
 */
public class NewKeysRequest {
    private final Session session;
    private final byte[] secret;
    private final byte[] hash;
    private final KeyDeriver deriver;

    public NewKeysRequest(Session session, byte[] secret, byte[] hash, KeyDeriver deriver) {
        this.session = session;
        this.secret = secret;
        this.hash = hash;
        this.deriver = deriver;
    }

    public void execute() {
        new UpdateMessage(session, secret, hash, deriver).fire();
    }
}
