package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;

/**
 * Certificate file in PEM format.
 *
 * @see com.elrorio.util.keystore.files.PEMCertificateFile
 */
public class PEMCertificateFile implements CertificateImporter, CertificateExporter {

    private final File file;

    public PEMCertificateFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized CertificateRecord getCertificate() throws IOException {
        return new CertificateRecord(JCE.pemCertificateFile(new FileSource(file)).read());
    }

    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        JCE.pemCertificateFile(new FileSource(file)).write(record.getCertificate());
    }

    @Override
    public String toString() {
        return file.getPath();
    }

}
