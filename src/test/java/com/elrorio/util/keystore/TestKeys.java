package com.elrorio.util.keystore;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * An RSA key pair with a self-signed certificate for the tests (BouncyCastle, as the server registers it).
 */
public final class TestKeys {

    public static final KeyPair KEY_PAIR;
    public static final X509Certificate CERTIFICATE;

    static {
        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEY_PAIR = generator.generateKeyPair();
            X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
            X500Principal name = new X500Principal("CN=localhost");
            certificateGenerator.setSerialNumber(BigInteger.ONE);
            certificateGenerator.setIssuerDN(name);
            certificateGenerator.setSubjectDN(name);
            certificateGenerator.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
            certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            certificateGenerator.setPublicKey(KEY_PAIR.getPublic());
            certificateGenerator.setSignatureAlgorithm("SHA256withRSA");
            CERTIFICATE = certificateGenerator.generate(KEY_PAIR.getPrivate(), "BC");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestKeys() {
    }

}
