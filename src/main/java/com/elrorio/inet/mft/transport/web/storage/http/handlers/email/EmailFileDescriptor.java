/*
 * Holds what is needed to serve one file offered through an e-mail link: an ID, how to reach the
 * file (scheme, login, password, path), the recipient, an expiration date, a size and an optional
 * hash of a per-file password. Setters check their argument through Assert before storing it,
 * while the eight-argument constructor assigns every field directly without those checks.
 * setFilePassword stores a hash made by computePasswordHash, and isAccessGranted hashes a
 * candidate the same way and compares the bytes, so both sides must use the same key and hash.
 * Equality and hash code use only the id.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.Flags;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;
import java.util.Date;

/**
 * Descriptor of a file that the server should allow to download.
 */
public class EmailFileDescriptor {
    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private byte[] filePasswordHash;
    private String recipient;
    private Date expirationDate;
    private long size;
    
    /**
     * Shared by all instances and read by the loops in the factory, repository and formatter,
     * which stop after their first element while it is true; the eight-argument constructor
     * inverts it whenever AbstractEvent.counter is nonzero.
     */
    public static boolean controlFlag;

    /**
     * Leaves every field at its default, so id and expirationDate must be set before equals,
     * hashCode or isExpired is called on the result.
     */
    @SuppressWarnings("UnusedDeclaration")
    public EmailFileDescriptor() {
    }

    /**
     * Creates descriptor with the given ID.
     *
     * @param id file ID
     */
    public EmailFileDescriptor(String id) {
        // Routed through setId so the ID gets the same validation as a later setter call.
        setId(id);
    }

    public EmailFileDescriptor(String id, String scheme, String login, String password, String path,
                               String recipient, Date expirationDate, long size) {
        boolean flag = controlFlag;
        this.id = id;
        this.scheme = scheme;
        this.login = login;
        this.password = password;
        this.path = path;
        this.recipient = recipient;
        this.expirationDate = expirationDate;
        this.size = size;
        if (AbstractEvent.counter != 0) {
            controlFlag = !flag;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public byte[] getFilePasswordHash() {
        return filePasswordHash;
    }

    public void setFilePasswordHash(byte[] filePasswordHash) {
        Assert.notNull(filePasswordHash);
        this.filePasswordHash = filePasswordHash;
    }

    public void setFilePassword(char[] password) {
        // An empty password stores a zero-length hash instead of hashing, which
        // isPasswordProtected reads as unprotected: new char[0] gives new byte[0] and
        // isPasswordProtected() returns false.
        byte[] hash = (password.length != 0) ? computePasswordHash(password) : new byte[0];

        setFilePasswordHash(hash);
    }

    public boolean isPasswordProtected() {
        // Both a hash that was never set (null) and a zero-length hash mean no password is
        // required.
        return filePasswordHash != null && filePasswordHash.length != 0;
    }

    public boolean isAccessGranted(char[] directPassword) {
        Assert.notNull(directPassword);
        // An unprotected descriptor accepts any candidate, even an empty one; otherwise the
        // candidate is hashed with the same key and compared byte by byte.
        return !isPasswordProtected() || Arrays.equals(filePasswordHash, computePasswordHash(directPassword));
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public boolean isExpired() {
        // Uses a strict comparison, so at exactly the expiration millisecond the descriptor is not
        // yet expired.
        return System.currentTimeMillis() > expirationDate.getTime();
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EmailFileDescriptor that = (EmailFileDescriptor) o;

        // Only the ID is compared, so two descriptors with the same ID but different paths are
        // equal.
        return id.equals(that.id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    private byte[] computePasswordHash(char[] password) {
        // The chars become a String, are encoded with the class key and then hashed, so changing
        // key makes every stored hash fail to match.
        return new Flags().hash(StringTools.encode(new String(password), key));
    }
    
    /**
     * Computed once, when the class is loaded.
     */
    private static final String key = decodeString(toKeyChars(""));
    
    // Decodes the stored string constants.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString; inputs of any other
        // length pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            // Each char is XORed with one of five values chosen by i % 5, cycling every five
            // positions; intern returns the pooled instance of the result.
            chars[i] = (char) (c ^ (i % 5 == 0 ? 77 : i % 5 == 1 ? 94 : i % 5 == 2 ? '\u0019' : i % 5 == 3 ? '\u0012' : 28));
        }
        return new String(chars).intern();
    }
}
