package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

/**
 * Certificate chain file in PKCS#7 format (DER).
 */
public class PKCS7CertifcateChainFile implements CertificateChainImporter {

    private static final String CERTIFICATE_TYPE = "X.509";
    private static final String ENCODING = "PKCS7";

    private final File file;

    public PKCS7CertifcateChainFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        InputStream stream = new FileInputStream(file);
        try {
            CertPath path = CertificateFactory.getInstance(CERTIFICATE_TYPE).generateCertPath(stream, ENCODING);
            List<? extends Certificate> certificates = path.getCertificates();
            if (certificates.isEmpty()) {
                throw new IOException(file.getPath());
            }
            return certificates.toArray(new Certificate[certificates.size()]);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }

}
