/*
 * Holds the settings of an FTP service as a mutable bean: welcome text, redirection address,
 * passive port range, SSL shutdown and client-auth flags, command and data timeouts, PASV and
 * bounce blocking flags, cipher suites, socket buffer sizes and forced data-channel encryption.
 * Four constructors fill it. One sends every argument through the setters, one copies another
 * instance through its getters, one reads selected entries of a raw Map keyed by the public string
 * constants, and one does nothing. The setters hand their only checks to Assert: strings must be
 * non-null and timeouts non-negative. Key names and toString labels are built once during class
 * initialization by toScrambledChars followed by unscramble.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.Map;

public final class FtpConfiguration implements Configuration {
    /**
     * Public keys read by the Map constructor, each computed once during class initialization and
     * interned. Code that builds that map must use these constants as its keys.
     */
    public static final String WELCOME_MSG = unscramble(toScrambledChars(""));

    public static final String REDIRECTION_IP = unscramble(toScrambledChars(""));

    public static final String PORT_RANGE  = unscramble(toScrambledChars(""));

    public static final String SHUTDOWN_SSL  = unscramble(toScrambledChars(""));

    public static final String NEED_CLIENT_AUTH  = unscramble(toScrambledChars(""));

    public static final String NEED_CLIENT_AUTH_DATA  = unscramble(toScrambledChars(""));

    public static final String CONNECTION_TIMEOUT  = unscramble(toScrambledChars(""));

    public static final String DATA_CONNECTION_TIMEOUT  = unscramble(toScrambledChars(""));

    public static final String BLOCK_PASV_ATTACK  = unscramble(toScrambledChars(""));

    public static final String BLOCK_BOUNCE_ATTACK  = unscramble(toScrambledChars(""));

    /**
     * These fields stay null until set. getWelcomeMessage and getRedirectionIp turn null into an
     * empty string, but toString reads the fields directly.
     */
    private String welcomeMessage;
    private String redirectionIp;
    private PortRange portRange;
    private boolean shutdownSsl;
    private boolean shutdownDataSsl;
    private boolean commandNeedClientAuth;
    private boolean dataNeedClientAuth;
    /**
     * Both timeouts stay at 0 unless set. The setters accept 0 and refuse any negative value.
     */
    private long commandConnectionTimeout;
    private long dataConnectionTimeout;
    private boolean blockPasvAttack;
    private boolean blockBounceAttack;
    /**
     * cipherSuites and both buffer sizes may be null. No setter checks them, and the Map
     * constructor never fills them.
     */
    private String[] cipherSuites;
    private Integer receiveBufferSize;
    private Integer sendBufferSize;
    private boolean forceDataChannelEncryption;


    /**
     * Every argument goes through its setter, so a null welcomeMessage or redirectionIp, or a
     * negative timeout, meets the same Assert checks as a later set call. portRange, cipherSuites
     * and the buffer sizes may be null.
     */
    public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange,
        boolean shutdownSsl, boolean shutdownDataSsl, boolean commandNeedClientAuth, boolean dataNeedClientAuth,
        long commandConnectionTimeout, long dataConnectionTimeout, boolean blockPasvAttack, boolean blockBounceAttack,
        String[] cipherSuites, Integer receiveBufferSize, Integer sendBufferSize, boolean forceDataChannelEncryption) {
        setWelcomeMessage(welcomeMessage);
        setRedirectionIp(redirectionIp);
        setPortRange(portRange);
        setShutdownSsl(shutdownSsl);
        setShutdownDataSsl(shutdownDataSsl);
        setCommandNeedClientAuth(commandNeedClientAuth);
        setDataNeedClientAuth(dataNeedClientAuth);
        setCommandConnectionTimeout(commandConnectionTimeout);
        setDataConnectionTimeout(dataConnectionTimeout);
        setBlockPasvAttack(blockPasvAttack);
        setBlockBounceAttack(blockBounceAttack);
        setCipherSuites(cipherSuites);
        setReceiveBufferSize(receiveBufferSize);
        setSendBufferSize(sendBufferSize);
        setForceDataChannelEncryption(forceDataChannelEncryption);
    }

    /**
     * Copies through the getters, so a welcome message or redirection IP that was never set
     * arrives here as an empty string instead of null, which passes the setter checks. The port
     * range and the cipher suite array are the source's own objects, so changing the array affects
     * both instances.
     */
    public FtpConfiguration(FtpConfiguration configuration) {
        this(configuration.getWelcomeMessage(), configuration.getRedirectionIp(), configuration.getPortRange(),
                configuration.getShutdownSsl(), configuration.getShutdownDataSsl(), configuration.getCommandNeedClientAuth(), configuration.getDataNeedClientAuth(),
                configuration.getCommandConnectionTimeout(), configuration.getDataConnectionTimeout(),
                configuration.getBlockPasvAttack(), configuration.getBlockBounceAttack(),
            configuration.getCipherSuites(), configuration.getReceiveBufferSize(), configuration.getSendBufferSize(),
            configuration.isForceDataChannelEncryption());
    }

    /**
     * Reads only the ten keys named by the constants above. A missing key or a null value leaves
     * that field at its Java default of null, false or 0. shutdownDataSsl, cipherSuites, the
     * buffer sizes and forceDataChannelEncryption are never read from the map. A null map gives
     * the same state as the no-argument constructor.
     */
    public FtpConfiguration(Map map) {
        if (map == null){
            return;
        }

        String welcomeMessage = (String)map.get(WELCOME_MSG);
        if (welcomeMessage != null) {
            setWelcomeMessage(welcomeMessage);
        }

        String redirectionIp = (String)map.get(REDIRECTION_IP);
        if (redirectionIp != null) {
            setRedirectionIp(redirectionIp);
        }

        // Each value is cast to the field's exact type, so a value of any other type raises
        // ClassCastException.
        PortRange portRange =(PortRange)map.get(PORT_RANGE);
        if (portRange != null) {
            setPortRange(portRange);
        }

        Boolean shutdownSsl =(Boolean) map.get(SHUTDOWN_SSL);
        if (shutdownSsl != null) {
            // The Boolean is unboxed when passed to the boolean setter; the null check above keeps
            // that unboxing from throwing.
            setShutdownSsl(shutdownSsl);
        }

        Boolean commandNeedClientAuth = (Boolean) map.get(NEED_CLIENT_AUTH);
        if (commandNeedClientAuth != null) {
            setCommandNeedClientAuth(commandNeedClientAuth);
        }

        Boolean dataNeedClientAuth = (Boolean) map.get(NEED_CLIENT_AUTH_DATA);
        if (dataNeedClientAuth != null) {
            setDataNeedClientAuth(dataNeedClientAuth);
        }

        // The cast needs a real Long. An Integer 30 stored under CONNECTION_TIMEOUT fails here
        // with ClassCastException instead of widening to 30L.
        Long commandConnectionTimeout  = (Long) map.get(CONNECTION_TIMEOUT);
        if (commandConnectionTimeout != null) {
            setCommandConnectionTimeout(commandConnectionTimeout);
        }

        Long dataConnectionTimeout = (Long) map.get(DATA_CONNECTION_TIMEOUT);
        if (dataConnectionTimeout != null) {
            setDataConnectionTimeout(dataConnectionTimeout);
        }

        Boolean blockPasvAttack = (Boolean)map.get(BLOCK_PASV_ATTACK);
        if (blockPasvAttack != null) {
            setBlockPasvAttack(blockPasvAttack);
        }

        Boolean blockBounceAttack = (Boolean) map.get(BLOCK_BOUNCE_ATTACK);
        if (blockBounceAttack != null) {
            setBlockBounceAttack(blockBounceAttack);
        }
    }

    /**
     * Leaves every field at its Java default: strings and port range null, flags false, timeouts
     * 0.
     */
    public FtpConfiguration() {}

    public String getWelcomeMessage() {
        return (welcomeMessage != null) ? welcomeMessage : "";
    }

    public void setWelcomeMessage(String welcomeMessage) {
        // The getter's empty-string fallback only covers a field that was never assigned; this
        // setter passes the value to Assert.notNull before storing it.
        Assert.notNull(welcomeMessage);
        this.welcomeMessage = welcomeMessage;
    }

    public String getRedirectionIp() {
        return (redirectionIp != null) ? redirectionIp : "";
    }

    public void setRedirectionIp(String redirectionIp) {
        Assert.notNull(redirectionIp);
        this.redirectionIp = redirectionIp;
    }

    public PortRange getPortRange() {
        return portRange;
    }

    public void setPortRange(PortRange portRange) {
        this.portRange = portRange;
    }

    public boolean getShutdownSsl() {
        return shutdownSsl;
    }

    public void setShutdownSsl(boolean shutdownSsl) {
        this.shutdownSsl = shutdownSsl;
    }

    public boolean getShutdownDataSsl() {
        return shutdownDataSsl;
    }

    public void setShutdownDataSsl(boolean shutdownDataSsl) {
        this.shutdownDataSsl = shutdownDataSsl;
    }

    public boolean getCommandNeedClientAuth() {
        return commandNeedClientAuth;
    }

    public void setCommandNeedClientAuth(boolean commandNeedClientAuth) {
        this.commandNeedClientAuth = commandNeedClientAuth;
    }

    public boolean getDataNeedClientAuth() {
        return dataNeedClientAuth;
    }

    public void setDataNeedClientAuth(boolean dataNeedClientAuth) {
        this.dataNeedClientAuth = dataNeedClientAuth;
    }

    public long getCommandConnectionTimeout() {
        return commandConnectionTimeout;
    }

    public void setCommandConnectionTimeout(long commandConnectionTimeout) {
        // Zero passes this check and negative values do not. strings[0] is the message handed to
        // Assert, and the data timeout setter uses the same message.
        Assert.greaterOrEqual(commandConnectionTimeout, 0L, strings[0]);
        this.commandConnectionTimeout = commandConnectionTimeout;
    }

    public long getDataConnectionTimeout() {
        return dataConnectionTimeout;
    }

    public void setDataConnectionTimeout(long dataConnectionTimeout) {
        Assert.greaterOrEqual(dataConnectionTimeout, 0L, strings[0]);
        this.dataConnectionTimeout = dataConnectionTimeout;
    }

    public boolean getBlockPasvAttack() {
        return blockPasvAttack;
    }

    public void setBlockPasvAttack(boolean blockPasvAttack) {
        this.blockPasvAttack = blockPasvAttack;
    }

    public boolean getBlockBounceAttack() {
        return blockBounceAttack;
    }

    public void setBlockBounceAttack(boolean blockBounceAttack) {
        this.blockBounceAttack = blockBounceAttack;
    }

    public String[] getCipherSuites() {
        // Returns the stored array itself, so callers can change this configuration's suites
        // through it.
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public Integer getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(Integer receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Integer getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public boolean isForceDataChannelEncryption() {
        return forceDataChannelEncryption;
    }

    public void setForceDataChannelEncryption(boolean forceDataChannelEncryption) {
        this.forceDataChannelEncryption = forceDataChannelEncryption;
    }

    @Override
    public String toString() {
        // Builds the text from the raw fields rather than the getters, so an unset welcome message
        // or redirection IP prints as null. Each strings entry is the label placed before the
        // field that follows it, taken in a fixed order that is not by index.
        return strings[15] + welcomeMessage + '\'' +
            strings[6] + redirectionIp + '\'' +
            strings[14] + portRange +
            strings[9] + shutdownSsl +
            strings[12] + shutdownDataSsl +
            strings[13] + commandNeedClientAuth +
            strings[4] + dataNeedClientAuth +
            strings[3] + commandConnectionTimeout +
            strings[7] + dataConnectionTimeout +
            strings[11] + blockPasvAttack +
            strings[8] + blockBounceAttack +
            strings[10] + Arrays.asList(cipherSuites) +
            strings[2] + receiveBufferSize +
            strings[5] + sendBufferSize +
            strings[1] + forceDataChannelEncryption +
            '}';
    }

    /**
     * Returns the characters of s. Only when s has exactly one character is that character XORed
     * with 105 first; every other length passes through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1 ){
            c[0] = (char) (c[0] ^ 105);
        }
        return c;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5: positions 0 to 4
     * use 70, 2, 99, 61 and 105, so position 7 uses 99. Returns the interned String, so equal
     * results share one instance.
     */
    private static String unscramble(char[] s) {
        for (int i = 0,l = s.length; i < l ; i++) {
            s[i] = (char) (s[i] ^ (
                (i % 5 == 0) ? 70:(
                    (i % 5 == 1) ? 2:(
                        (i % 5 == 2) ? 99:(
                            (i % 5 == 3) ? 61:105)))));
        }
        return new String(s).intern();
    }

		/**
		 * Static fields initialize in text order, so this array is built after the public
		 * constants. That order works because the array is read only from instance methods, which
		 * cannot run until class initialization finishes.
		 */
		private static final String[] strings = {
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars(""))};
}
