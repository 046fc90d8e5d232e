package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Certificate chain file in PEM format.
 *
 * @see com.elrorio.util.keystore.files.PEMCertificateChainFile
 */
public class PEMCertificateChainFile implements CertificateChainImporter {

    private final File file;

    public PEMCertificateChainFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        return JCE.pemCertificateChainFile(new FileSource(file)).read();
    }

    @Override
    public String toString() {
        return file.getPath();
    }

}
