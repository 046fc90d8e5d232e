package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Writes a certificate chain to where it is kept (a file...).
 */
public interface CertificateChainExporter {

    void setCertificateChain(Certificate[] chain) throws IOException;

}
