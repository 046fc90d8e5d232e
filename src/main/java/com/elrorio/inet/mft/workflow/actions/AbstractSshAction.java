/*
 * The base for SFTP actions. It builds a RemoteFileClient from SshParameters assembled out of the
 * inherited host settings and an optional private key, and attaches a debug stream when one is
 * configured. It also maps transferMode onto the client and fires upload and download events. The
 * mode-name table is built at class load through this class's own XOR masks.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.security.SshParameters;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction extends AbstractRemoteAction {
    /**
     * The key file is used only when it is a valid string. Its password is passed along unchecked,
     * so it may be null.
     */
    protected String privateKeyFile;
    protected String privateKeyFilePassword;

    /**
     * Index 1 selects ASCII, 0 binary and 2 automatic in initTransferMode.
     */
    private static final String[] transferModeNames = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public String getPrivateKeyFilePassword() {
        return privateKeyFilePassword;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    /**
     * The parameter hostname shadows the field, so the action's own host is read through
     * AbstractSshAction.this.hostname.
     */
    protected void fireExternalFileUploaded(String hostname, String paths, long length) {
        ExternalFileUploadEvent event = new ExternalFileUploadEvent(domain, AbstractSshAction.this.hostname, port, paths, hostname, length, false);
        event.fire();
    }

    protected void fireExternalFileDownloaded(String hostname, String paths, long length) {
        ExternalFileDownloadEvent event = new ExternalFileDownloadEvent(domain, AbstractSshAction.this.hostname, port, paths, hostname, length, false);
        event.fire();
    }

    /**
     * SSH parameters are assembled fresh on each call, so setter changes made between calls are
     * picked up. Unlike the FTP clients, no passive flag is applied.
     */
    protected RemoteFileClient createSftp() throws IOException {
        RemoteFileClient sftp = new RemoteFileClient(getSshParameters());
        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            sftp.setDebug(true);
            sftp.setDebugStream(debugStream);
        }
        return sftp;
    }

    /**
     * A transferMode matching none of the three names leaves the client with no mode call. When
     * flowFlag is 0, a match returns at once.
     */
    protected void initTransferMode(RemoteFileClient connection) {
        int flag = flowFlag;
        if (transferModeNames[1].equals(transferMode)) {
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
        if (transferModeNames[2].equals(transferMode)) {
            connection.setAuto(true);
        }
    }

    /**
     * A null or invalid password becomes the empty string before the parameters are built. The
     * private key is added only when privateKeyFile is a valid string, so a key and a password can
     * both be supplied.
     */
    protected SshParameters getSshParameters() {
        SshParameters parameters = new SshParameters(hostname, port, username, StringTools.isValidString(password) ? password : "");
        if (StringTools.isValidString(privateKeyFile)) {
            parameters.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }

        return parameters;
    }

    /**
     * One-character literals end with a net mask of 0x37 ^ 0x0E = 0x39.
     */
    private static char[] scramble(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;//'7'
        }
        return chars;
    }

    /**
     * Cycles five masks by index modulo 5 and changes the array in place; for index 9, 9 % 5 = 4
     * selects 0x37.
     */
    private static String unscramble(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            switch (i % 5) {
                case 0: input[i] ^= 0x0E; break;//14
                case 1: input[i] ^= 0x2B; break;//'+'
                case 2: input[i] ^= 0x31; break;//49
                case 3: input[i] ^= 0x47; break;//'G'
                default: input[i] ^= 0x37; break;//'7'
            }
        }
        return new String(input).intern();
    }
}
