package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A key pair of the key store with its certificate chain and the date it was created.
 */
public class KeyPairRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public static boolean controlFlag;

    private final KeyPair keyPair;
    private Certificate[] certificates;
    private final Date creationDate;

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setCertificates(certificates);
        Assert.notNull(creationDate);
        this.creationDate = (Date) creationDate.clone();
    }

    /**
     * Creates the record of a key pair created now.
     */
    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates) {
        this(keyPair, certificates, new Date());
    }

    /**
     * Creates the record of a key pair created now, whose certificates are set later.
     */
    public KeyPairRecord(KeyPair keyPair) {
        this(keyPair, new Certificate[0]);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    public synchronized Certificate[] getCertificates() {
        return certificates.clone();
    }

    public synchronized void setCertificates(Certificate[] certificates) {
        Assert.notNull(certificates);
        this.certificates = certificates.clone();
    }

    public Date getCreationDate() {
        return (Date) creationDate.clone();
    }

    @Override
    public String toString() {
        return getPublic().getAlgorithm() + ' ' + certificates.length + ' ' + creationDate;
    }

}
