package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;

/**
 * Public key file in PEM format.
 *
 * @see com.elrorio.util.keystore.files.PEMPublicKeyFile
 */
public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private final File file;

    public PEMPublicKeyFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        return new PublicKeyRecord(JCE.pemPublicKeyFile(new FileSource(file)).read());
    }

    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        JCE.pemPublicKeyFile(new FileSource(file)).write(record.getKey());
    }

    @Override
    public String toString() {
        return file.getPath();
    }

}
