package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;

/**
 * Key pair file holding the private key in PKCS#8 encoding.
 *
 * @see com.elrorio.util.keystore.files.PKCS8KeyPairFile
 */
public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    private final File file;

    public PKCS8KeyPairFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        return new KeyPairRecord(JCE.pkcs8File(new FileSource(file)).read());
    }

    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        JCE.pkcs8File(new FileSource(file)).write(record.getKeyPair());
    }

    @Override
    public String toString() {
        return file.getPath();
    }

}
