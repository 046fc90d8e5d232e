/*
 * Holds the settings for one FTP connection: host, port, connection type, credentials, passive
 * flag, timeout, key alias, log directory and time to live. The full constructor routes every
 * value through its setter, so the validating setters check the port range, the connection type
 * and a non-negative timeout. The copy constructor and copy reuse that same path. Equality rests
 * only on name, username and password, and the connection type must be one of the three constants
 * gathered in ALL_TYPES.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class FtpResourceDescriptor implements RemoteResourceDescriptor
{

    public static final String REGULAR =
            decodeString(toCharBuffer(""));

    public static final String EXPLICIT_SSL =
            decodeString(toCharBuffer(""));

    public static final String IMPLICIT_SSL =
            decodeString(toCharBuffer(""));

    public static final String[] ALL_TYPES = {REGULAR, EXPLICIT_SSL, IMPLICIT_SSL};
    
    /**
     * List view over ALL_TYPES that setConnectionType uses for its membership check; a null type
     * is rejected because none of the constants built by decodeString is null.
     */
    private final List ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);

    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    /**
     * FtpResourceFactory passes this to the session after a cast to int.
     */
    private long timeout;
    /**
     * Alias that FtpResourceFactory uses to load key material for a client key store on the SSL
     * connection types; when it is not a valid string, no client key store is set.
     */
    private String key;
    /**
     * When set, FtpResourceFactory writes the session's debug output to a temporary file in this
     * directory.
     */
    private String logDirectory;
    /**
     * Milliseconds; FileTransferResource derives its expiry from it, and null means the resource
     * never expires.
     */
    private Long timeToLive; 

    private static final String[] validationMessages = {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")) };

    public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username, String password, boolean passive, boolean usingCredentials,
                                 long timeout, String key, String logDirectory, Long timeToLive)
    {
        setName(name);
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setPassive(passive);
        setUsingCredentials(usingCredentials);
        setTimeout(timeout);
        setKey(key);
        setLogDirectory(logDirectory);
        setTimeToLive(timeToLive);

    }

    public FtpResourceDescriptor(FtpResourceDescriptor source)
    {
        this(source.getName(), source.getHost(), source.getPort(), source.getConnectionType(), source.getUsername(), source.getPassword(), source.getPassive(),
             source.getUsingCredentials(), source.getTimeout(), source.getKey(), source.getLogDirectory(), source.getTimeToLive());
    }

    /**
     * Leaves every field at its default with no validation, so name and connection type stay null
     * until set, and equals and hashCode then throw NullPointerException on the null name.
     */
    public FtpResourceDescriptor()
    {

    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        Assert.isValidString(name);
        this.name = name;

    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        // Accepts 1 through 65535 inclusive; 0 or 65536 fails the assertion.
        Assert.inRangeInclusive(port, 1L, 65535L, validationMessages[0]);
        this.port = port;
    }

    public String getConnectionType()
    {
        // Only an instance from the no-argument constructor can hold a null type here, because
        // setConnectionType accepts only members of ALL_TYPES.
        return connectionType != null ? connectionType : REGULAR;
    }

    public void setConnectionType(String connectionType)
    {
        Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), validationMessages[1]);
        this.connectionType = connectionType;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public boolean getUsingCredentials()
    {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials)
    {
        this.usingCredentials = usingCredentials;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        Assert.greaterOrEqual(timeout, 0L, validationMessages[2]);
        this.timeout = timeout;
    }

    public boolean getPassive()
    {
        return passive;
    }

    public void setPassive(boolean passive)
    {
        this.passive = passive;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public boolean isRegular()
    {
        // Compares the stored field, not the defaulted value that getConnectionType returns.
        return REGULAR.equals(connectionType);
    }

    public boolean isExplicitSSL()
    {
        return EXPLICIT_SSL.equals(connectionType);
    }

    public boolean isImplicitSSL()
    {
        return IMPLICIT_SSL.equals(connectionType);
    }

    public String getLogDirectory() {return logDirectory;}

    public void setLogDirectory(String logDirctory) {this.logDirectory = logDirctory;}

    public Long getTimeToLive()
    {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive)
    {
        this.timeToLive = timeToLive;
    }

    /**
     * Goes through the copy constructor, so every value passes through the validating setters
     * again.
     */
    public RemoteResourceDescriptor copy()
    {
        return new FtpResourceDescriptor(this);
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Host, port, connection type and the other settings are not compared, so two descriptors with
     * the same name and credentials but different hosts are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if ((o == null || getClass() != o.getClass()))
            return false;

        FtpResourceDescriptor that = (FtpResourceDescriptor)o;
        if (!name.equals(that.name))
            return false;

        if (username != null ? !username.equals(that.username) : that.username != null)
            return false;

        return password != null ? password.equals(that.password) : that.password == null;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, keeping equal descriptors in the same
        // bucket.
        int result = name.hashCode();
        result = 31*result + (username != null ? username.hashCode() : 0);
        result = 31*result + (password != null ? password.hashCode() : 0);
        return result;
    }

    private static char[] toCharBuffer(final String encodedString) {
        char[] charBuffer = encodedString.toCharArray();
        if (charBuffer.length == 1) {charBuffer[0] ^= 33;}
        return charBuffer;
    }

    private static String decodeString(final char[] encodedBuffer)
    {
        for (int i = 0, n =  encodedBuffer.length; i < n; i++)
        {
            // Each char is XORed with one of five constants chosen by its index modulo 5, and the
            // resulting string is interned.
            encodedBuffer[i]^= (i % 5) == 0 ? 110:
                    (i % 5) == 1 ? 6:
                            (i % 5) == 2 ? 51:
                                    (i % 5) == 3 ? 75:33;
        }
        return new String(encodedBuffer).intern();
    }
}
