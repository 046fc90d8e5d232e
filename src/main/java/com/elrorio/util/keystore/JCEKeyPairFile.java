package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Key entry of a JCE key store file: the private key with its certificate chain.
 */
public class JCEKeyPairFile extends AbstractJCEFile implements KeyPairImporter, KeyPairExporter {

    private char[] keyPassword = new char[0];
    private Certificate[] certificateChain;

    public JCEKeyPairFile(String type, String provider, File file, String alias) {
        super(type, provider, file, alias);
    }

    public JCEKeyPairFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    /**
     * Sets the password of the key entry.
     */
    public synchronized void setKeyPassword(char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword.clone();
    }

    /**
     * Sets the chain written with the key; where none is set, the record's certificates are.
     */
    public synchronized void setCertificateChain(Certificate[] certificateChain) {
        Assert.notNull(certificateChain);
        this.certificateChain = certificateChain.clone();
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        try {
            KeyStore store = getStoreFile().read();
            Key key = store.getKey(getAlias(), keyPassword);
            Certificate[] chain = store.getCertificateChain(getAlias());
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new IOException(getAlias());
            }
            return new KeyPairRecord(new KeyPair(chain[0].getPublicKey(), (PrivateKey) key), chain,
                    store.getCreationDate(getAlias()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Adds the key entry to the key store of the file (a new one when the file doesn't exist).
     */
    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        KeyStore store = loadOrCreate();
        try {
            store.setKeyEntry(getAlias(), record.getPrivate(), keyPassword,
                    certificateChain != null ? certificateChain : record.getCertificates());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        getStoreFile().write(store);
    }

}
