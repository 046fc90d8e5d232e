package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.Date;

/**
 * A public key of the key store with the date it was created.
 */
public class PublicKeyRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final PublicKey key;
    private final Date creationDate;

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(creationDate);
        this.creationDate = (Date) creationDate.clone();
    }

    /**
     * Creates the record of a key created now.
     */
    public PublicKeyRecord(PublicKey key) {
        this(key, new Date());
    }

    public PublicKey getKey() {
        return key;
    }

    public Date getCreationDate() {
        return (Date) creationDate.clone();
    }

    @Override
    public String toString() {
        return key.getAlgorithm() + ' ' + creationDate;
    }

}
