package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a certificate to where it is kept (a file...).
 */
public interface CertificateExporter {

    void setCertificate(CertificateRecord record) throws IOException;

}
