package com.elrorio.util.keystore;

import com.elrorio.util.keystore.files.KeyStoreCertificateChainFile;

import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Certificate chain of a key entry of a JCE key store file.
 */
public class JCECertificateChainFile extends AbstractJCEFile implements CertificateChainImporter {

    public JCECertificateChainFile(String type, String provider, File file, String alias) {
        super(type, provider, file, alias);
    }

    public JCECertificateChainFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        return new KeyStoreCertificateChainFile(getStoreFile(), getAlias()).read();
    }

}
