package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreReader;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;

/**
 * Entry of a JCE key store file: the store's type, provider, file and password, and the alias
 * of the entry.
 */
abstract class AbstractJCEFile {

    private final String type;
    private final String provider;
    private final File file;
    private final String alias;
    private char[] password = new char[0];

    protected AbstractJCEFile(String type, String provider, File file, String alias) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(alias);
        this.alias = alias;
    }

    /**
     * Sets the password of the key store.
     */
    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password.clone();
    }

    protected String getAlias() {
        return alias;
    }

    /**
     * Returns the key store file.
     */
    protected synchronized KeyStoreFile getStoreFile() {
        return new KeyStoreFile(new FileSource(file), new String(password), new JCEKeyStoreReader(type, provider));
    }

    /**
     * Returns the key store of the file, or a new empty one when the file doesn't exist yet.
     */
    protected synchronized KeyStore loadOrCreate() throws IOException {
        if (file.exists()) {
            return getStoreFile().read();
        }
        try {
            return KeyStoreTools.create(type, new String(password), provider);
        } catch (KeyStoreTools.OperationException e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return type + ':' + file + ':' + alias;
    }

}
