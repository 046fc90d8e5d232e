/*
 * Extends the FTP base for FTPS. createFtps builds a Connection2 with the passive flag, a
 * connection mode picked from connectionType and optional debug output, and setTransferMode maps
 * transferMode onto the connection. The three connection-type constants and the mode-name table
 * come from literals run through this class's own scramble and unscramble masks at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractFtpsAction extends AbstractFtpAction {

    protected static final String AUTH_SSL = unscramble(scramble(""));
    protected static final String AUTH_TLS = unscramble(scramble(""));
    protected static final String IMPLICIT_SSL = unscramble(scramble(""));
    /**
     * Defaults to AUTH_TLS, and setConnectionType passes any new value through
     * Assert.isValidString before replacing it.
     */
    protected String connectionType = AUTH_TLS;
    /**
     * The indexes differ from the parent table: 2 selects ASCII, 0 binary and 1 automatic in
     * setTransferMode.
     */
    private static final String[] transferModeNames = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};



    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String value) {
        Assert.isValidString(value);
        connectionType = value;
    }

    /**
     * The connection strategy is applied before debug output is attached. Each call may open
     * another append stream on debugFile.
     */
    protected Connection2 createFtps() throws IOException {
        Connection2 ftps = new Connection2(hostname, username, password, port);
        ftps.setPassive(passive);
        setConnectionStrategy(ftps);
        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            ftps.setDebug(true);
            ftps.setDebugStream(debugStream);
        }
        return ftps;
    }

    protected void setTransferMode(Connection2 connection) throws ProtocolException {
        int flag = AbstractRemoteAction.flowFlag;
        if (transferModeNames[2].equals(transferMode)) {
            connection.setAscii();
            if (flag == 0) {
                return;
            }
        }
        if (transferModeNames[0].equals(transferMode)) {
            connection.setBinary();
            if (flag == 0) {
                return;
            }
        }
        if (transferModeNames[1].equals(transferMode)) {
            connection.setAuto(true);
        }
    }

    /**
     * AUTH_SSL maps to the alternate mode and IMPLICIT_SSL to the special mode, and with flowFlag
     * at 0 those cases return at once. Every other value, including null, falls through to the
     * default mode.
     */
    protected void setConnectionStrategy(Connection2 connection) {
        int flag = AbstractRemoteAction.flowFlag;
        if (AUTH_SSL.equals(connectionType)) {
            connection.setConnectionMode(Connection2.CONNECTION_MODE_ALTERNATE);
            if (flag == 0) {
                return;
            }
        }
        if (IMPLICIT_SSL.equals(connectionType)) {
            connection.setConnectionMode(Connection2.CONNECTION_MODE_SPECIAL);
            if (flag == 0) {
                return;
            }
        }
        // AUTH_TLS is a default connection type
        connection.setConnectionMode(Connection2.CONNECTION_MODE_DEFAULT);
    }

    /**
     * Single-character literals get 0x2D here and 0x23 at index 0 in unscramble, a net mask of
     * 0x0E.
     */
    private static char[] scramble(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2D;
        }
        return chars;
    }

    /**
     * The masks cycle every five characters, and indexes 3 and 4 both use 0x2D. The char array is
     * modified in place, and the interned string is returned.
     */
    private static String unscramble(char[] input) {
        for (int i = 0, len=input.length; i <len ; i++) {
            switch (i % 5) {
                case 0: input[i] ^= 0x23; break;//'#'
                case 1: input[i] ^= 0x3D; break;//'='
                case 2: input[i] ^= 0x0D; break;//13
                case 3: input[i] ^= 0x2D; break;//'-'
                default: input[i] ^= 0x2D; break;//'-'
            }
        }
        return new String(input).intern();
    }
}
