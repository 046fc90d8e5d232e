package com.elrorio.pgp;

import com.elrorio.util.IOTools;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Decrypts OpenPGP messages with a secret key ring (none for messages that are
 * not encrypted) and verifies their signature with a public key ring (where given).
 */
public class PgpDecrypter implements Decrypter {

    private final PGPSecretKeyRing secretKeyRing;
    private final char[] passphrase;
    private final PGPPublicKeyRing publicKeyRing;

    public PgpDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
        this.secretKeyRing = secretKeyRing;
        this.passphrase = passphrase;
        this.publicKeyRing = publicKeyRing;
    }

    public void decrypt(File input, File output) throws DecryptionException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(input);
            out = new FileOutputStream(output);
            decryptStream(in, out);
        } catch (Exception e) {
            throw new DecryptionException(e);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    public byte[] decrypt(byte[] input) throws DecryptionException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            decryptStream(new ByteArrayInputStream(input), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new DecryptionException(e);
        }
    }

    private void decryptStream(InputStream in, OutputStream out) throws Exception {
        DecryptingStream decrypting = new DecryptingStream(in, secretKeyRing, passphrase, publicKeyRing);
        try {
            IOTools.copy(decrypting, out);
        } finally {
            decrypting.close();
        }
    }
}
