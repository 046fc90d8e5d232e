package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * The Diffie-Hellman key exchange of an SSH client over the group the server uses
 * ({@link DiffieHellmanExchange#PRIME}, {@link DiffieHellmanExchange#GENERATOR}) and SHA-1
 * (RFC 4253, 8): the client sends e, the server replies with its host key, f and its signature of
 * the exchange hash.
 */
public class DefaultKeyExchange extends KeyExchange {
    private static final SecureRandom RANDOM = new SecureRandom();

    public DefaultKeyExchange(Transport transport) {
        super(transport);
    }

    public byte[][] exchange(Connector2 connector, String clientId, String serverId,
            byte[] clientInit, byte[] serverInit, HostKeyAlgorithm hostKey) throws IOException {
        BigInteger p = DiffieHellmanExchange.PRIME;
        BigInteger g = DiffieHellmanExchange.GENERATOR;
        BigInteger x;
        do {
            x = new BigInteger(p.bitLength() - 1, RANDOM);
        } while (x.compareTo(BigInteger.ONE) <= 0);
        BigInteger e = g.modPow(x, p);
        connector.send(new BigIntegerMessage(e));

        byte[] payload = connector.readPacket();
        if ((payload[0] & 0xFF) != KeyExchangeReply.MESSAGE_ID) {
            throw new ConnectFailedException(String.valueOf(payload[0] & 0xFF));
        }
        KeyExchangeReply reply = KeyExchangeReply.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1));
        BigInteger f = reply.getF();
        if (f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
            throw new ConnectFailedException(String.valueOf(f));
        }
        BigInteger k = f.modPow(x, p);

        ByteArrayOutputStream hashed = new ByteArrayOutputStream();
        BinaryIo.writeBytes(clientId.getBytes(StandardCharsets.ISO_8859_1), hashed);
        BinaryIo.writeBytes(serverId.getBytes(StandardCharsets.ISO_8859_1), hashed);
        BinaryIo.writeBytes(clientInit, hashed);
        BinaryIo.writeBytes(serverInit, hashed);
        BinaryIo.writeBytes(reply.getServerHostKey(), hashed);
        BinaryIo.writeBigInteger(e, hashed);
        BinaryIo.writeBigInteger(f, hashed);
        BinaryIo.writeBigInteger(k, hashed);
        KeyDeriver deriver = createDeriver();
        deriver.update(hashed.toByteArray());
        byte[] h = deriver.digest();

        try {
            PublicKey serverKey = hostKey.decodePublicKey(reply.getServerHostKey());
            hostKey.verify(hostKey.unwrapPayload(reply.getSignature()), h, serverKey);
        } catch (KeyCodecException ex) {
            throw new ConnectFailedException(ex.getMessage(), ex);
        }

        ByteArrayOutputStream secret = new ByteArrayOutputStream();
        BinaryIo.writeBigInteger(k, secret);
        return new byte[][] {secret.toByteArray(), h};
    }

    public KeyDeriver createDeriver() {
        return new HashKeyDeriver();
    }
}
