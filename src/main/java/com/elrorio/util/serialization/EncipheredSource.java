package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link DataSource} that enciphers the data of another source: what is written is encrypted
 * before it reaches the base source, what is read is decrypted.
 */
public class EncipheredSource implements DataSource {

    private static final String BLOWFISH = "Blowfish";
    private static final String BLOWFISH_CBC = "Blowfish/CBC/PKCS5Padding";

    private final DataSource base;
    private final String transformation;
    private final byte[] key;
    private final byte[] iv;

    /**
     * Creates a source over {@code base} that uses the given cipher transformation, key and
     * initial vector ({@code null} for none). The key is checked when a stream is opened.
     */
    public EncipheredSource(DataSource base, String transformation, byte[] key, byte[] iv) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(transformation);
        this.transformation = transformation;
        Assert.notNull(key);
        this.key = key.clone();
        this.iv = iv != null ? iv.clone() : null;
    }

    /**
     * Creates a Blowfish source whose key is made of the password's bytes.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, String password) {
        Assert.notNull(password);
        return new EncipheredSource(base, BLOWFISH, password.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Creates a Blowfish source in CBC mode with the given key and initial vector.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, byte[] key, byte[] iv) {
        Assert.notNull(iv);
        return new EncipheredSource(base, BLOWFISH_CBC, key, iv);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public InputStream getInputStream() throws IOException {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
        return new CipherInputStream(base.getInputStream(), cipher);
    }

    public OutputStream getOutputStream() throws IOException {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
        return new CipherOutputStream(base.getOutputStream(), cipher);
    }

    @Override
    public String toString() {
        return transformation + ':' + base;
    }

    private Cipher createCipher(int mode) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec secretKey = new SecretKeySpec(key, transformation.split("/")[0]);
            if (iv != null) {
                cipher.init(mode, secretKey, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, secretKey);
            }
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * {@link DataSourceFactory} that enciphers each source of a base factory with Blowfish, one key
     * and initial vector for all.
     */
    public static class KeyedFactory implements DataSourceFactory<String> {

        private final DataSourceFactory<String> base;
        private final byte[] key;
        private final byte[] iv;

        public KeyedFactory(DataSourceFactory<String> base, byte[] key, byte[] iv) {
            Assert.notNull(base);
            this.base = base;
            Assert.notNull(key);
            this.key = key;
            Assert.notNull(iv);
            this.iv = iv;
        }

        public DataSource create(String name) throws IOException {
            return createBlowfishSource(base.create(name), key, iv);
        }

        public void dispose() {
            base.dispose();
        }

    }

}
