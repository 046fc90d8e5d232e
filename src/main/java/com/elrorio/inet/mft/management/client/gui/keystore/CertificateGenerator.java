package com.elrorio.inet.mft.management.client.gui.keystore;

import java.security.KeyPair;
import java.security.cert.Certificate;

/** Makes the certificate of a new key pair. */
public interface CertificateGenerator {

    Certificate generateCertificate(KeyPair keyPair) throws Exception;
}
