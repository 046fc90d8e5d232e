package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.security.SecurityProvider;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/** Reads a key pair from a PKCS#12 file. */
public final class ValueMessageHandler implements KeyPairImporter {

    private final SecurityProvider provider;
    private final File file;
    private final char[] password;

    public ValueMessageHandler(SecurityProvider provider, File file, char[] password) {
        this.provider = provider;
        this.file = file;
        this.password = password;
    }

    /** Reads the first key pair of a PKCS#12 file. */
    public KeyPairRecord getKeyPair() throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            for (Enumeration aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = (String) aliases.nextElement();
                Key key = store.getKey(alias, password);
                Certificate[] chain = store.getCertificateChain(alias);
                if (key instanceof PrivateKey && chain != null && chain.length > 0) {
                    return new KeyPairRecord(new KeyPair(chain[0].getPublicKey(), (PrivateKey) key), chain);
                }
            }
            throw new IOException(file.getPath());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
