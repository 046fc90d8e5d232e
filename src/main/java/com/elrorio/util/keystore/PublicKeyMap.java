package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The public keys of the key store by alias.
 */
public class PublicKeyMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, PublicKeyRecord> records = new TreeMap<String, PublicKeyRecord>();

    public synchronized void set(String alias, PublicKeyRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        records.put(alias, record);
    }

    /**
     * Returns the record of the alias, or {@code null} when there is none.
     */
    public synchronized PublicKeyRecord get(String alias) {
        return records.get(alias);
    }

    public synchronized boolean contains(String alias) {
        return records.containsKey(alias);
    }

    /**
     * Returns the aliases in their natural order.
     */
    public synchronized String[] getAliases() {
        return records.keySet().toArray(new String[records.size()]);
    }

    @Override
    public synchronized String toString() {
        return records.keySet().toString();
    }

}
