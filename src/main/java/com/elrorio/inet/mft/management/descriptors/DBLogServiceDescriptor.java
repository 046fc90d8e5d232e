/*
 * Holds the connection settings for a database-backed log: URL, credentials, pool size and how
 * long an idle connection lives. The no-arg constructor only fills in the pool size and idle TTL
 * defaults, while the other constructors validate every value through the setters. Equality and
 * hashing depend on the URL alone, read through getUrl, so an unset URL counts as an empty string.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBLogServiceDescriptor implements LogServiceDescriptor {
    private String url;
    private String username;
    private String password;
    private int poolSize;
    private long idleConnectionTTL;

    public DBLogServiceDescriptor() {
        poolSize = 5;
        // Evaluates to 300000.
        idleConnectionTTL = 5*1000*60L;
    }

    public DBLogServiceDescriptor(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setPoolSize(poolSize);
        setIdleConnectionTTL(idleConnectionTTL);
    }

    public DBLogServiceDescriptor(DBLogServiceDescriptor dbLogServicedescriptor) {
        // Passes username and password through their getters, so null values arrive as empty
        // strings and satisfy notNull, while the URL is read raw and must already be valid.
        this(dbLogServicedescriptor.url, dbLogServicedescriptor.getUsername(),
                dbLogServicedescriptor.getPassword(), dbLogServicedescriptor.poolSize,
                dbLogServicedescriptor.idleConnectionTTL);
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username != null ? username : "";
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        // Zero is accepted as a pool size, while the idle TTL must be strictly positive.
        Assert.greaterOrEqual(poolSize, 0L, messages[2]);
        this.poolSize = poolSize;
    }

    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }

    public void setIdleConnectionTTL(long idleConnectionTTL) {
        Assert.greater(idleConnectionTTL, 0L, messages[0]);
        this.idleConnectionTTL = idleConnectionTTL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DBLogServiceDescriptor that = (DBLogServiceDescriptor) o;

        // Two descriptors with the same URL are equal even if their credentials or pool settings
        // differ.
        return getUrl().equals(that.getUrl());

    }

    @Override
    public int hashCode() {
        // Consistent with equals, because both go through getUrl.
        return getUrl().hashCode();
    }

    @Override
    public String toString() {
        return messages[1];
    }

    /**
     * Entry 0 is the TTL assertion text, entry 2 is the pool size text, and entry 1 is the
     * toString label.
     */
    private static final String[] messages = {
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
    };

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5 == 0) ? 97 : (i % 5 == 1) ? 2 : (i % 5 == 2) ? 92 : (i % 5 == 3) ? 18 : 9;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        if (length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }
}
