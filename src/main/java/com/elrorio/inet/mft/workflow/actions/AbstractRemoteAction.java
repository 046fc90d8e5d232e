/*
 * Holds the connection settings shared by the FTP, FTPS and SSH action bases, plus two helpers: an
 * on-demand debug stream and a regex builder. Subclasses read the protected fields directly when
 * creating clients, so the setters must run before any connection is built. The static flags are
 * public and shared by every instance and subclass.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction {

    /**
     * These mode-name constants are produced at class load by this class's scramble and unscramble
     * pair. The subclasses compare transferMode against their own tables instead.
     */
    protected static final String AUTO = unscramble(scramble(""));
    protected static final String ASCII = unscramble(scramble(""));
    protected static final String BINARY = unscramble(scramble(""));
    /**
     * One factory is shared by every instance, and createRegex uses it to compile non-empty
     * patterns.
     */
    protected static final RegexFactory REGEX_FACTORY = new JDKRegexFactory();

    protected String hostname;
    protected int port;
    protected String username;
    protected String password;
    protected String transferMode;
    protected String debugFile;
    protected int retryInterval;
    /**
     * Being static, one value governs every action. The subclass helpers copy it into a local, and
     * when it is 0 they stop at the first matching branch.
     */
    public static int flowFlag;
    public static int controlFlag;
    public static int m_MonitorFlag;

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int period) {
        retryInterval = period;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String serverName) {
        hostname = serverName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String userID) {
        username = userID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(String value) {
        transferMode = value;
    }

    public String getDebugFile() {
        return debugFile;
    }


    public void setDebugFile(String value) {
        debugFile = value;
    }

    /**
     * Opens debugFile in append mode, so repeated runs add to one log. Returns null when the name
     * is not a valid string, and the callers check for null before enabling debug. Every call
     * creates a new stream that is handed to the caller.
     */
    protected PrintStream createDebugStream() throws IOException {
        return StringTools.isValidString(debugFile)
            ? new PrintStream(new FileOutputStream(debugFile, true))
            : null;
    }

    /**
     * A valid pattern is compiled by REGEX_FACTORY; otherwise a PositiveRegex is returned instead.
     */
    protected Regex createRegex(String pathRegex) throws Exception {
        Regex regex;
        if (StringTools.isValidString(pathRegex)) {
            regex = REGEX_FACTORY.create(pathRegex);
        } else {
            regex = new PositiveRegex();
        }
        return regex;
    }

    /**
     * Single-character literals end with a net mask of 0x7D ^ 0x39 = 0x44.
     */
    private static char[] scramble(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7D;//'}'
        }
        return chars;
    }

    /**
     * Masks repeat every five characters and are applied in place. Index 4 reuses the 0x7D mask
     * from scramble.
     */
    private static String unscramble(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            switch (i % 5) {
                case 0: input[i] ^= 0x39; break;
                case 1: input[i] ^= 0x06; break;
                case 2: input[i] ^= 0x16; break;
                case 3: input[i] ^= 0x3F; break;
                default: input[i] ^= 0x7D; break;
            }
        }
        return new String(input).intern();
    }
}
