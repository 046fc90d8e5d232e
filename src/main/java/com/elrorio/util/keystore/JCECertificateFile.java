package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Certificate entry of a JCE key store file.
 */
public class JCECertificateFile extends AbstractJCEFile implements CertificateImporter, CertificateExporter {

    public JCECertificateFile(String type, String provider, File file, String alias) {
        super(type, provider, file, alias);
    }

    public JCECertificateFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized CertificateRecord getCertificate() throws IOException {
        try {
            KeyStore store = getStoreFile().read();
            Certificate certificate = store.getCertificate(getAlias());
            if (certificate == null) {
                throw new IOException(getAlias());
            }
            return new CertificateRecord(certificate, store.getCreationDate(getAlias()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Adds the certificate to the key store of the file (a new one when the file doesn't exist).
     */
    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        KeyStore store = loadOrCreate();
        try {
            store.setCertificateEntry(getAlias(), record.getCertificate());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        getStoreFile().write(store);
    }

}
