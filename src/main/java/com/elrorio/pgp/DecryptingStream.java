/*
 * Presents an OpenPGP message as an InputStream of its plaintext literal data. The constructor
 * parses everything up front: it removes ASCII armor if present and decrypts the first
 * encrypted-data entry with a key from the secret ring. Without a secret ring it instead skips
 * marker packets. It then unwraps one compression layer and stops on the literal data, setting up
 * a one-pass signature check when a public ring is given. Each read adds the bytes it returns to
 * that signature. The caller must therefore read the data to its end before close, which reads the
 * trailing signature packet and checks it along with the integrity packet.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class DecryptingStream extends InputStream {

    private final InputStream source;
    private final PGPOnePassSignature signature;
    private final InputStream data;
    private final PGPObjectFactory factory;
    /**
     * Set only by decryptObject when a secret ring is given; it stays null for unencrypted input,
     * which makes close skip the integrity check.
     */
    private PGPPublicKeyEncryptedData encryptedData;
    public static boolean skipChecks = false;
    private static final String[] strings =
            {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public DecryptingStream(InputStream stream, PGPSecretKeyRing secretKeyRing, char[] passphrase,
                            PGPPublicKeyRing publicKeyRing) throws IOException {
        super();
        boolean skip = skipChecks;
        Assert.notNull(stream);
        source = stream;
        try {
            // getDecoderStream detects armored input and strips the armor, so the factory sees
            // binary packets either way.
            PGPObjectFactory statefulFactory = new PGPObjectFactory(PGPUtil.getDecoderStream(source));
            Object message = decryptObject(statefulFactory, secretKeyRing, passphrase);
            // Only one compression layer is unwrapped. The factory is replaced so that later
            // nextObject calls, including the signature-list read in close, come from the
            // decompressed packets.
            if (message instanceof PGPCompressedData) {
                statefulFactory =
                        new PGPObjectFactory(new BufferedInputStream(((PGPCompressedData) message).getDataStream()));
                message = statefulFactory.nextObject();
            }
            // The field keeps whichever factory is current, because verifySignature needs it to
            // reach the packet that follows the literal data.
            factory = statefulFactory;
            if (message instanceof PGPLiteralData) {
                signature = null;
                data = ((PGPLiteralData) message).getInputStream();
            } else if (message instanceof PGPOnePassSignatureList) {
                // Without a public ring the signature stays null, so it is never updated or
                // checked; the literal data is still reached past the list.
                if (publicKeyRing != null) {
                    // Only the first one-pass signature in the list is used.
                    signature = ((PGPOnePassSignatureList) message).get(0);
                    signature.initVerify(findPublicKey(publicKeyRing), strings[0]);
                } else {
                    signature = null;
                }
                // If the next object is not literal data, the ClassCastException is caught below
                // and rethrown as an IOException.
                data = ((PGPLiteralData) factory.nextObject()).getInputStream();
            } else {
                // Any other first packet type is rejected.
                throw new IOException(strings[3]);
            }
            if (skip) {
                throw new IOException(strings[3]);
            }
            if (AbstractEvent.counter != 0) {
                skipChecks = !skip;
            }
        } catch (SecretKeyNotFoundException ex) {
            throw new IOException(strings[2] + ex.getKeyId() + strings[4]);
        } catch (PublicKeyNotFoundException ex) {
            throw new IOException(strings[5] + ex.getKeyId() + strings[4]);
        } catch (Exception ex) {
            throw toIOException(ex);
        }
    }

    /**
     * The -1 end marker is passed back to the caller but never hashed.
     */
    @Override
    public int read() throws IOException {
        int c = data.read();
        try {
            updateSignature(c);
        } catch (Exception ex) {
            throw toIOException(ex);
        }
        return c;
    }

    /**
     * The count actually read is hashed, not the count requested, so short reads stay correct; a
     * -1 at end of stream hashes nothing.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int actual = data.read(buffer, offset, count);
        try {
            updateSignature(buffer, offset, actual);
            return actual;
        } catch (Exception ex) {
            throw toIOException(ex);
        }
    }

    /**
     * The streams are closed first, and only then do the checks run. A bad signature or failed
     * integrity packet shows up as an IOException from close. The integrity check runs only for
     * encrypted data that carries integrity protection.
     */
    @Override
    public void close() throws IOException {
        IOTools.close(data);
        IOTools.close(source);
        try {
            verifySignature();
            if (encryptedData != null && encryptedData.isIntegrityProtected() && !encryptedData.verify()) {
                throw new Exception(strings[1]);
            }
        } catch (Exception ex) {
            throw toIOException(ex);
        }
    }

    /**
     * With no secret ring the input is treated as unencrypted and the first non-marker packet is
     * returned. Otherwise only the first entry of the encrypted list is tried, and its key id
     * picks the secret key. The first packet of the decrypted content is returned: compressed
     * data, literal data or a signature list. An entry that is not public-key encrypted fails the
     * cast and is wrapped by the constructor.
     */
    private Object decryptObject(PGPObjectFactory factory, PGPSecretKeyRing secretKeyRing, char[] passphrase)
            throws Exception {
        if (secretKeyRing == null) {
            return skipMarkers(factory);
        } else {
            PGPEncryptedDataList encryptedList = findEncryptedList(factory);
            encryptedData =
                    (PGPPublicKeyEncryptedData) encryptedList.getEncryptedDataObjects().next();
            PGPPrivateKey privateKey = findPrivateKey(secretKeyRing, encryptedData.getKeyID(), passphrase);
            return new PGPObjectFactory(encryptedData.getDataStream(privateKey, strings[0])).nextObject();
        }
    }

    /**
     * The lookup is by exact key id. A missing key raises SecretKeyNotFoundException, which the
     * constructor turns into a message carrying that id; a wrong passphrase fails inside
     * extractPrivateKey.
     */
    private PGPPrivateKey findPrivateKey(PGPSecretKeyRing secretKeyRing, long keyId, char[] passphrase)
            throws PGPException, NoSuchProviderException, SecretKeyNotFoundException {
        PGPSecretKey secretKey = secretKeyRing.getSecretKey(keyId);
        if (secretKey == null) {
            throw new SecretKeyNotFoundException(keyId, null);
        }
        return secretKey.extractPrivateKey(passphrase, strings[0]);
    }

    /**
     * Must run only after signature is assigned, since it reads the signer's key id from it.
     */
    private PGPPublicKey findPublicKey(PGPPublicKeyRing ring) throws PGPException, PublicKeyNotFoundException {
        PGPPublicKey key = ring.getPublicKey(signature.getKeyID());
        if (key == null) {
            throw new PublicKeyNotFoundException(signature.getKeyID(), null);
        }
        return key;
    }

    /**
     * Marker packets carry no content and are skipped. Running out of packets before any other
     * packet appears is an error.
     */
    private Object skipMarkers(PGPObjectFactory factory) throws Exception {
        Object message;
        do {
            message = factory.nextObject();
            if (message == null) {
                throw new Exception(strings[7]);
            }
        } while (message instanceof PGPMarker);
        return message;
    }

    /**
     * Any packets before the encrypted-data list are discarded; reaching the end of input without
     * one is an error.
     */
    private PGPEncryptedDataList findEncryptedList(PGPObjectFactory factory) throws IOException {
        Object object;
        do {
            object = factory.nextObject();
            if (object == null) {
                throw new IOException(strings[6]);
            }
        } while (!(object instanceof PGPEncryptedDataList));
        return (PGPEncryptedDataList) object;
    }

    /**
     * Both updateSignature overloads ignore the end-of-stream value and do nothing when no
     * signature is being checked.
     */
    private void updateSignature(int b) throws Exception {
        if (b != -1 && signature != null) {
            signature.update((byte) b);
        }
    }

    private void updateSignature(byte[] buffer, int offset, int count) throws Exception {
        if (count != -1 && signature != null) {
            signature.update(buffer, offset, count);
        }
    }

    /**
     * Reads the next packet from the current factory, expected to be the signature list after the
     * literal data. The signature matches only if every literal byte passed through read. Only the
     * first signature in the list is compared.
     */
    private void verifySignature() throws Exception {
        if (signature == null) {
            return;
        }
        PGPSignatureList signatureList = (PGPSignatureList) factory.nextObject();
        if (!signature.verify(signatureList.get(0))) {
            throw new Exception(strings[1]);
        }
    }

    /**
     * Keeps the original message and attaches the original exception as the cause.
     */
    private IOException toIOException(Exception ex) {
        IOException ioEx = new IOException(ex.getMessage());
        ioEx.initCause(ex);
        return ioEx;
    }

    /**
     * A one-character input is XORed with a fixed value; longer inputs pass through unchanged to
     * decodeString.
     */
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 16;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its position modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        int i;
        for (i = 0; i < chars.length; i++) {
            chars[i] ^= (char) (i % 5 == 3 ? 10 : (i % 5 == 1 ? 'S' : (i % 5 == 0 ? 'n' : (i % 5 == 2 ? 'i' : 16))));
        }
        return new String(chars).intern();
    }

}
