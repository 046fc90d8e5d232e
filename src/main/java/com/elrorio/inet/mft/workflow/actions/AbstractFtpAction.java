/*
 * Supplies FTP actions with a client built from the host, port, credentials and passive flag
 * inherited from AbstractRemoteAction. It applies the transfer mode named by transferMode and
 * fires upload or download events once a transfer is reported. The lookup strings are built once
 * at class load by running each literal through scramble and then unscramble, two XOR passes.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FtpClient;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction extends AbstractRemoteAction {

    /**
     * Passive mode stays on unless setPassive(false) is called before createFtp, which copies the
     * value into each new client.
     */
    protected boolean passive = true;
    public static int controlFlag;

    /**
     * The table is read by index: 1 selects ASCII, 0 binary and 2 automatic mode in
     * initTransferMode, and 3 is the second filename hasContent accepts.
     */
    private static final String[] transferModeValues= new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};

    /**
     * The parameter hostname shadows the field, so the action's own host is read through
     * AbstractFtpAction.this.hostname. Both hostnames go into the event along with domain, port,
     * paths and length.
     */
    protected void fireExternalFileUploaded(String hostname, String paths, long length) {
        ExternalFileUploadEvent event = new ExternalFileUploadEvent(domain, AbstractFtpAction.this.hostname, port, paths, hostname, length, false);
        event.fire();
    }

    protected void fireExternalFileDownloaded(String hostname, String paths, long length) {
        ExternalFileDownloadEvent event = new ExternalFileDownloadEvent(domain, AbstractFtpAction.this.hostname, port,
            paths, hostname, length, false);
        event.fire();
    }

    /**
     * Each call opens a fresh debug stream when debugFile is set, so every client appends to the
     * same file through its own stream. With no debug file, debug output is never switched on.
     */
    protected FtpClient createFtp() throws IOException {
        FtpClient ftp = new FtpClient(hostname, username, password, port);
        ftp.setPassive(passive);
        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            ftp.setDebug(true);
            ftp.setDebugStream(debugStream);
        }
        return ftp;
    }

    /**
     * Checks the names in the order ASCII, binary, automatic. When transferMode matches none of
     * them, no mode call is made on the connection. When flowFlag is 0, the first match returns at
     * once.
     */
    protected void initTransferMode(FtpClient connection) throws ProtocolException {
        int flag = flowFlag;
        if (transferModeValues[1].equals(transferMode)) {
            connection.setAscii();
            if (flag == 0) {
                return;
            }
        }
        if (transferModeValues[0].equals(transferMode)) {
            connection.setBinary();
            if (flag == 0) {
                return;
            }
        }
        if (transferModeValues[2].equals(transferMode)) {
            connection.setAuto(true);
        }
    }

    /**
     * Returns false as soon as an entry's name is neither the empty string nor
     * transferModeValues[3], and an empty enumeration yields true. Every element must be a
     * FileEntry2, or the cast throws ClassCastException. When flowFlag is nonzero, only the first
     * entry is examined.
     */
    public boolean hasContent(Enumeration destinationFiles) throws Exception {
        int flag = flowFlag;
        while (destinationFiles.hasMoreElements()) {
            String filename = ((FileEntry2) destinationFiles.nextElement()).getFilename();
            if (!(filename.equals("") || filename.equals(transferModeValues[3]))) {
                return false;
            }
            if (flag != 0) {
                break;
            }
        }

        return true;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean value) {
        passive = value;
    }

    /**
     * Only a single-character input is XORed here, with 0x46. Longer and empty inputs pass through
     * unchanged before unscramble masks every character.
     */
    private static char[] scramble(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    /**
     * XORs each character with one of five masks chosen by its index modulo 5, so index 8 gives 8
     * % 5 = 3 and mask 0x45. A one-character literal ends with a net mask of 0x46 ^ 0x4F = 0x09.
     * The array is changed in place, and interning lets equal constants share one instance.
     */
    private static String unscramble(char[] input) {
        for (int i = 0, len=input.length; i< len; i++) {
            switch (i % 5) {
                case 0: input[i] ^= 0x4F; break;  //79
                case 1: input[i] ^= 0x1C; break;  //28
                case 2: input[i] ^= 0x2E; break;  //46
                case 3: input[i] ^= 0x45; break;  //69
                default: input[i] ^= 0x46; break; //70
            }
        }
        return new String(input).intern();
    }
}
