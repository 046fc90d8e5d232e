/*
 * Implements the Encrypter operations for files, byte arrays and streams. Each one runs its input
 * through an EncryptingStream built from the settings fixed at construction. All three entry
 * points funnel into encryptStream and wrap any failure in EncryptionException. The file variant
 * names the literal packet after the input file; the other two use defaultName.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

public class PgpEncrypter implements Encrypter {

    /**
     * A null publicKey gives unencrypted output and a null privateKey gives unsigned output;
     * EncryptingStream handles both cases.
     */
    private final PGPPublicKey publicKey;
    private final int cipherAlgorithm;
    private final PGPPrivateKey privateKey;
    private final int signingKeyAlgorithm;
    private final int hashAlgorithm;
    private final String signerUserId;
    private final boolean integrityProtected;
    private final boolean compress;
    private final boolean armor;
    private static final String defaultName = decodeString(decodeChars(""));

    public PgpEncrypter(PGPPublicKey publicKey, int cipherAlgorithm, PGPPrivateKey privateKey,
                        int signingKeyAlgorithm, int hashAlgorithm, String signerUserId, boolean integrityProtected,
                        boolean compress, boolean armor) {
        this.publicKey = publicKey;
        this.cipherAlgorithm = cipherAlgorithm;
        this.privateKey = privateKey;
        this.signingKeyAlgorithm = signingKeyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        // A signer user id is required here, even though EncryptingStream accepts null.
        Assert.notNull(signerUserId);
        this.signerUserId = signerUserId;
        this.integrityProtected = integrityProtected;
        this.compress = compress;
        this.armor = armor;
    }

    /**
     * The output file is created before encryption starts, so a failure can leave a partial file
     * behind; both files are handed to IOTools.close on every path.
     */
    public void encrypt(File input, File output) throws Encrypter.EncryptionException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(input);
            outputStream = new FileOutputStream(output);
            encryptStream(inputStream, outputStream, input.getName());
        } catch (Exception e) {
            throw new Encrypter.EncryptionException(e);
        } finally {
            IOTools.close(inputStream);
            IOTools.close(outputStream);
        }
    }

    /**
     * The whole input and output are held in memory; the result is the armored or binary message
     * bytes.
     */
    public byte[] encrypt(byte[] input) throws Encrypter.EncryptionException {
        try {
            InputStream inputStream = new ByteArrayInputStream(input);
            OutputStream outputStream = new ByteArrayOutputStream();
            encryptStream(inputStream, outputStream, defaultName);
            return ((ByteArrayOutputStream) outputStream).toByteArray();
        } catch (Exception e) {
            throw new Encrypter.EncryptionException(e);
        }
    }

    public void encrypt(InputStream inputStream, OutputStream outputStream) throws Encrypter.EncryptionException {
        try {
            encryptStream(inputStream, outputStream, defaultName);
        } catch (Exception e) {
            throw new Encrypter.EncryptionException(e);
        }
    }

    /**
     * The value of inputStream.available() becomes the literal packet's declared size. For the
     * file and byte-array streams this class opens, it reports the remaining length. The
     * modification date is the current time.
     */
    protected void encryptStream(InputStream inputStream, OutputStream outputStream, String sourceName)
            throws Exception {
        final OutputStream encryptingStream =
                new EncryptingStream(outputStream, cipherAlgorithm, publicKey, privateKey, signingKeyAlgorithm,
                                hashAlgorithm, signerUserId, sourceName, inputStream.available(), new Date(),
                                integrityProtected, compress, armor);
        // Every byte must pass through the EncryptingStream, and closing it is what writes the
        // signature and closes the layers.
        IOTools.copy(inputStream, encryptingStream);
        IOTools.close(encryptingStream);
    }

    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 4;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i;
        for (i = 0; i < chars.length; i++) {
            chars[i] ^= (char) (i % 5 == 3 ? 110 : (i % 5 == 1 ? 4 : (i % 5 == 0 ? 39 : (i % 5 == 2 ? '=' : 4))));
        }
        return new String(chars).intern();
    }

}
