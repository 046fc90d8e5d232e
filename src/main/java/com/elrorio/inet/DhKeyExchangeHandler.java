/*
 * Answers a Diffie-Hellman init message once a session has negotiated this exchange: onNegotiated
 * binds the handler to DhInitMessage for that session. handle checks the peer's public value and
 * builds a local key pair. It computes the shared secret, gets the host key pair and its encoded
 * public key, and hashes the exchange data into a session key. That key is signed, a
 * DhReplyMessage goes out, and NewKeysRequest installs the new keys. A failure at any step is
 * logged at FINE and reported to the session with code 11, and the init message is marked handled
 * on every path.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DhKeyExchangeHandler extends DiffieHellmanExchange implements DhInitHandler {

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    public DhKeyExchangeHandler(BigInteger primeModulus, BigInteger generator, String loggerName) {
        // The superclass receives the generator first and the modulus second, the reverse of this
        // constructor's parameter order.
        super(generator, primeModulus, loggerName);
    }

    public void handle(DhInitMessage msg) {
        Session s = msg.getSession();
        BigInteger otherPublicBigInteger = msg.getPublicValue();

        // Only values from 2 to modulus minus 1 are accepted. With modulus 23, for example, 0, 1
        // and 23 are rejected while 22 passes.
        if (otherPublicBigInteger.compareTo(BigInteger.ONE) <= 0 ||
            otherPublicBigInteger.compareTo(modulus) >= 0) {

            logger.log(Level.WARNING, strings[1], otherPublicBigInteger);

            showError(s, 11, strings[1]);
            // Needed here because this early return happens before the try, so the finally block
            // below does not cover it.
            msg.setHandled();
            return;
        }

        try {
            KeyPair localKeyPair = generateKeyPair();
            DHPublicKey localPublicKey = (DHPublicKey) localKeyPair.getPublic();
            DHPrivateKey localPrivateKey = (DHPrivateKey) localKeyPair.getPrivate();
            BigInteger localSecret = localPrivateKey.getX();

            BigInteger remoteSecret = otherPublicBigInteger;
            // The local private exponent x and the peer's public value go to the superclass to
            // produce the shared secret bytes.
            byte[] sharedSecret = computeSharedSecret(localSecret, remoteSecret);

            KeyPair serverKeys = new HostKeyPairRequest(s).execute().getKeyPair();
            // The encoded host public key feeds both the session-key hash and the reply message.
            byte[] remotePublicKeyBytes = new PublicKeyRequest(s, serverKeys.getPublic()).execute().getEncodedKey();

            byte[] localPublicKeyBytes = localPublicKey.getY().toByteArray();
            byte[] remoteBytes = msg.getPublicValueBytes();
            // Here localPublicKeyBytes fills the remotePublicKey parameter and remoteBytes fills
            // remoteValue, so the hash takes the peer's value before the local one. Swapping them
            // changes the derived key.
            byte[] sessionKey = deriveSessionKey(
                    s, remotePublicKeyBytes, sharedSecret, localPublicKeyBytes, remoteBytes);

            // The host private key signs the derived session key, and the reply goes out before
            // NewKeysRequest installs the new keys.
            byte[] signature = new SignRequest(s, serverKeys.getPrivate(), sessionKey).execute().getSignature();
            new DhReplyMessage(s, remotePublicKeyBytes, localPublicKeyBytes, signature).send();

            new NewKeysRequest(s, sharedSecret, sessionKey, new HashKeyDeriver()).execute();
        } catch (Throwable e) {
            logFailure(e);

            showError(s, 11, strings[2]);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void onNegotiated(Session session) {
        session.bind(DhInitMessage.class, this);
    }

    /**
     * Writes, through BinaryIo.writeBytes: the session's second and first values encoded as text
     * with the strings[0] charset, their second and first byte arrays, the host key encoding, the
     * peer value and the local value. The raw shared secret is then appended with a plain write,
     * and the whole buffer's HashKeyDeriver digest is returned. Any change in this order gives a
     * different key.
     */
    private byte[] deriveSessionKey(Session session, byte[] publicKeyEncoded,
            byte[] sharedSecret, byte[] remotePublicKey, byte[] remoteValue) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BinaryIo.writeBytes(SessionAttributes2.getSecondValue(session).toString().getBytes(strings[0]), bos);
        BinaryIo.writeBytes(SessionAttributes2.getFirstValue(session).toString().getBytes(strings[0]), bos);
        BinaryIo.writeBytes(SessionAttributes2.getSecondBytes(session), bos);
        BinaryIo.writeBytes(SessionAttributes2.getFirstBytes(session), bos);
        BinaryIo.writeBytes(publicKeyEncoded, bos);
        BinaryIo.writeBytes(remoteValue, bos);
        BinaryIo.writeBytes(remotePublicKey, bos);
        bos.write(sharedSecret);

        KeyDeriver keyDeriver = new HashKeyDeriver();
        keyDeriver.update(bos.toByteArray());
        return keyDeriver.digest();
    }

    private void logFailure(Throwable t) {
        // Returns at once unless FINE is enabled, so nothing is built for disabled logging.
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, strings[3], t);
    }

    /**
     * A one-char input is XORed with 0x62 first; all other lengths are left unchanged.
     */
    private static char[] decodeChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x62);
        }
        return chars;
    }

    /**
     * XORs each char in place with 47, 79, 65, 49 or 98 by index mod 5, then interns the string.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 47;
                    break;
                case 1:
                    x = 79;
                    break;
                case 2:
                    x = 65;
                    break;
                case 3:
                    x = 49;
                    break;
                default:
                    x = 98;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
