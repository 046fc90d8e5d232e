package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A certificate of the key store with the date it was created.
 */
public class CertificateRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Certificate certificate;
    private final Date creationDate;

    public CertificateRecord(Certificate certificate, Date creationDate) {
        Assert.notNull(certificate);
        this.certificate = certificate;
        Assert.notNull(creationDate);
        this.creationDate = (Date) creationDate.clone();
    }

    /**
     * Creates the record of a certificate created now.
     */
    public CertificateRecord(Certificate certificate) {
        this(certificate, new Date());
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    public Date getCreationDate() {
        return (Date) creationDate.clone();
    }

    @Override
    public String toString() {
        return certificate.getType() + ' ' + creationDate;
    }

}
