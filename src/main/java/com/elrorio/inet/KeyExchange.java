package com.elrorio.inet;

import java.io.IOException;

/**
 * A key exchange method of an SSH client (see {@link AlgorithmRegistry#createKeyExchange}): run over
 * the connector's packets once both sides sent their key exchange init, it agrees on the shared
 * secret and the exchange hash, checked against the server's host key.
 */
public abstract class KeyExchange {
    protected final Transport transport;

    protected KeyExchange(Transport transport) {
        this.transport = transport;
    }

    /**
     * @return the shared secret as the key derivation takes it (an mpint) and the exchange hash
     */
    public abstract byte[][] exchange(Connector2 connector, String clientId, String serverId,
            byte[] clientInit, byte[] serverInit, HostKeyAlgorithm hostKey) throws IOException;

    /**
     * @return the hash that derives the session's keys from the secret and the exchange hash
     */
    public abstract KeyDeriver createDeriver();
}
