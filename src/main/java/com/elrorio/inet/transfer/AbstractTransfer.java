/*
 * Holds the settings that every transfer kind shares (codec, name, address, timeout, secure flag
 * and listener) and the helpers they reuse around a TransferSession. A subclass checks
 * isConfigured, names its session with qualifyName, then runs execute over a Connection2. When
 * secure is set, sendRange adds a Settings exchange before data moves. The static block builds the
 * message strings once, and the public static controlFlag is read by the transfer loops in the
 * subclasses and in TransferSession.copy.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.AckMessage;
import com.elrorio.inet.Resource2;
import com.elrorio.inet.Settings;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class AbstractTransfer {

    /**
     * One AckMessage instance shared by all subclasses and sent wherever the protocol needs a
     * plain acknowledgement.
     */
    protected static final Resource2 ack;
    protected static final String separator;
    protected MessageCodec codec;
    protected String name;
    protected String address;
    /**
     * Starts at TransferSession.NONE; subclasses hand it to the session as a chunk or buffer size,
     * so NONE there means the connection's configured buffer size.
     */
    protected int timeout;
    protected boolean secure;
    protected RsaKey listener;
    // Shared control flag checked by the transfer loops.
    public static int controlFlag;

    private static final String timeoutMessage;

    static {
        timeoutMessage = decodeString(decodeChars(""));
        separator = decodeString(decodeChars(""));
        ack = new AckMessage();
    }

    protected AbstractTransfer(MessageCodec codec) {
        Assert.notNull(codec);
        this.codec = codec;
        timeout = TransferSession.NONE;
    }

    public MessageCodec getCodec() {
        return codec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        Assert.isValidString(address);
        this.address = address;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        // Only positive values or NONE (zero) pass; any negative value fails the assertion.
        Assert.isTrue(timeout > 0 || timeout == TransferSession.NONE, timeoutMessage);
        this.timeout = timeout;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public RsaKey getListener() {
        return listener;
    }

    public void setListener(RsaKey listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Name, address and listener are the base requirements; subclasses add their own required
     * field with a further && check.
     */
    public boolean isConfigured() {
        return (name != null) && (address != null) && (listener != null);
    }

    public abstract void execute(Connection2 connection) throws IOException;

    protected String qualifyName(String rootKey) {
        // Joins the parts with no delimiter; for example root "r", name "n", address "a" and
        // secure false give "rna", and the separator is inserted after the root only when secure.
        return rootKey + ((secure) ? separator : "") + name + address;
    }

    protected void sendRange(long lastModified, TransferSession session) throws IOException {
        // Sends nothing unless secure; otherwise one Settings carrying lastModified as both values
        // is exchanged, and any reply other than an ack makes checkError throw.
        if (secure) {
            session.checkError(session.exchange(new Settings(lastModified, lastModified)));
        }
    }

    /**
     * Only a one-character input is changed, XORed with the same key the default case of
     * decodeString uses; longer inputs come back untouched.
     */
    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * Rewrites the given array in place, XORing each char with one of five keys chosen by its
     * index mod 5, then returns the interned string.
     */
    private static String decodeString(char chars[]) {
        char buffer[] = chars;
        for (int i = 0; i < buffer.length; i++) {
            char c = buffer[i];
            switch (i % 5) {
            case 0:
                c ^= 0x1f;
                break;
            case 1:
                c ^= 0x6f;
                break;
            case 2:
                c ^= 0x59;
                break;
            case 3:
                c ^= 0x7f;
                break;
            default:
                c ^= 0x32;
                break;
            }
            buffer[i] = c;
        }
        String s = new String(buffer);
        return s.intern();
    }
}
