/*
 * Stores and loads java.util.Properties through a DataSource, optionally encrypting the values of
 * chosen keys. write runs preprocess, which, when a crypter is set, clones the properties and
 * replaces each listed key's value with its encrypted form, then stores the clone to the source's
 * output stream, leaving the caller's object unchanged. read loads from the source's input stream
 * and runs postprocess, which decrypts the same keys in a clone. Each stream is closed in a
 * finally block whether storing or loading succeeds or fails. Without a crypter, both steps return
 * their argument as is.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.Predicate;
import com.elrorio.util.collections.Procedure;
import com.elrorio.util.crypto.StringCrypter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Default implementation of the {@link DataFile} which is assumed to transfer
 * {@link java.util.Properties} instances to objects and back.
 */
public class PropertiesFile implements DataFile<Properties> {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    protected final DataSource source;
    /**
     * Keys whose values are encrypted on write and decrypted on read; consulted only when crypter
     * is non-null.
     */
    protected final List<String> encryptedKeys;
    /**
     * May be null, as the single-argument constructor passes, which turns preprocess and
     * postprocess into pass-throughs.
     */
    protected final StringCrypter crypter;

    /** Masked text pieces used by {@link #toString()}. */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Initializes {@code PropertiesFile} with the given {@link com.elrorio.util.serialization.DataSource}
     * instance.
     */
    public PropertiesFile(DataSource source, StringCrypter crypter, String... encryptedKeys) {
        Assert.notNull(source);
        this.source = source;
        this.encryptedKeys = CollectionTools.list(encryptedKeys);
        this.crypter = crypter;
    }

    public PropertiesFile(DataSource source) {
        // No keys are passed to the varargs, so encryptedKeys is built from an empty array.
        this(source, null);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Delegates the call to the underlying source.
     */
    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    /**
     * Delegates the call to the underlying source
     */
    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * Opens the output stream using delegated source (see
     * {@link com.elrorio.util.serialization.DataSource#getOutputStream()}
     * and stores here the contents of given properties instance.
     */
    public void write(Properties properties) throws IOException {
        Properties preprocessed = preprocess(properties);
        OutputStream out = source.getOutputStream();
        try {
            // With an empty comment, Properties.store still writes a bare comment line followed by
            // its timestamp line.
            preprocessed.store(out, "");
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Returns the properties instance
     */
    public Properties read() throws IOException {
        Properties properties = new Properties();
        InputStream in = source.getInputStream();
        try {
            properties.load(in);
            // Decryption runs before the finally block, so a crypter failure still closes the
            // input stream.
            return postprocess(properties);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Returns the underlying {@code DataSource} instance.
     */
    public DataSource getSource() {
        return source;
    }

    @Override
    public String toString() {
        return STRINGS[1]
                + source
                + STRINGS[0] + encryptedKeys
                + "";
    }

    protected Properties preprocess(Properties properties) throws IOException {
        if (crypter == null) {
            return properties;
        }
        try {
            Properties encrypted = (Properties) properties.clone();
            // Walks the keys of the original while writing into the clone, so the map under
            // iteration is never changed; a listed key absent from the properties is simply never
            // visited.
            Algorithms.forEach(FilterIterator.adapt((Iterator) properties.keySet().iterator(), new Encryptable()),
                    new Encrypter(encrypted));
            return encrypted;
        } catch (Exception e) {
            // Any failure, including one thrown by the crypter, is converted by
            // IOTools.ioException before being thrown, so write reports it as declared.
            throw IOTools.ioException(e);
        }
    }

    protected Properties postprocess(Properties properties) throws IOException {
        if (crypter == null) {
            return properties;
        }
        try {
            Properties decrypted = (Properties) properties.clone();
            // Mirrors preprocess: the same key filter, with values decrypted into a clone of what
            // was loaded.
            Algorithms.forEach(FilterIterator.adapt((Iterator) properties.keySet().iterator(), new Encryptable()),
                    new Decrypter(decrypted));
            return decrypted;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    /**
     * Removes the XOR mask from the given characters.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //~ Inner Classes --------------------------------------------------------------------------------------------------

    private class Encryptable implements Predicate<Object> {

        public boolean test(Object o) {
            // The instanceof check is needed because keySet yields Objects, and Properties can
            // hold non-String keys inserted through Hashtable methods.
            return (o instanceof String) && encryptedKeys.contains(o);
        }

    }

    private class Encrypter implements Procedure<String> {

        private Properties properties;

        private Encrypter(Properties properties) {
            assert properties != null;
            this.properties = properties;
        }

        public void execute(String next) {
            // Each key is visited once, so the value read here is still the plain value copied
            // from the original.
            String value = properties.getProperty(next);
            String encrypted = crypter.encrypt(value);
            properties.setProperty(next, encrypted);
        }

    }

    private class Decrypter implements Procedure<String> {

        private Properties properties;

        private Decrypter(Properties properties) {
            assert properties != null;
            this.properties = properties;
        }

        public void execute(String next) {
            // Reads the value as loaded from the stream; the decrypted result replaces it only in
            // the clone.
            String encrypted = properties.getProperty(next);
            String decrypted = crypter.decrypt(encrypted);
            properties.setProperty(next, decrypted);
        }

    }

}
