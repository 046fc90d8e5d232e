/*
 * Turns SFTP resource requests into connected sessions. The constructor registers the instance
 * with the event context as the handler for CreateResourceRequest, and handle acts on requests
 * whose descriptor is an SftpResourceDescriptor. For each one it builds SSH parameters from the
 * descriptor, adds a key pair when a key is given, sets the timeout and a debug stream, connects,
 * and stores the wrapped session on the request. Failures are stored on the request as a
 * CreationException, not thrown.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteSession;
import com.elrorio.SftpSession;
import com.elrorio.inet.mft.common.KeyMaterialLoader;
import com.elrorio.inet.security.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SftpResourceFactory implements CreateResourceRequest.Handler {

    private final EventContext context;
    private final Logger logger;

    /**
     * Binding is the last step, so the logger is ready before the instance is handed to the
     * context.
     */
    public SftpResourceFactory(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.logger = Logger.getLogger(messages[0]);
        logInstanceCreated();
        this.context.bind(CreateResourceRequest.class, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor resourceDescriptor = request.getDescriptor();
        if (!(resourceDescriptor instanceof SftpResourceDescriptor)) return;

        // Declared outside the try so the catch block can close the debug stream of a session that
        // was built but failed to connect; it stays null if building failed first.
        RemoteSession fileTransfer = null;
        try {
            SftpResourceDescriptor descriptor = (SftpResourceDescriptor) resourceDescriptor;
            fileTransfer = getFileTransfer(descriptor);
            fileTransfer.connect();
            request.setResource(new FileTransferResource(resourceDescriptor, fileTransfer));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, messages[5], throwable);
            closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(throwable));
        }
    }

    private RemoteSession getFileTransfer(SftpResourceDescriptor descriptor) throws Exception {
        SshParameters connection = new SshParameters(descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword());
        // A key pair is added only when the descriptor's key is a valid string; otherwise the
        // parameters carry just host, port, username and password.
        if (StringTools.isValidString(descriptor.getKey())) {
            connection.setKeyPair(getKeyPair(descriptor.getKey()));
        }
        SftpSession fileTransfer = new SftpSession(connection);
        // The cast narrows the descriptor's timeout to int.
        fileTransfer.setTimeout((int) descriptor.getTimeout());
        setupLogging(fileTransfer, descriptor);
        return fileTransfer;
    }

    private KeyPair getKeyPair(String key) throws HandleException {
        KeyMaterialLoader loader = new KeyMaterialLoader(context, key).load();
        // Pairs the public key of the first certificate in the loaded chain with the loaded
        // private key; an empty chain makes this throw, and handle turns that into a request
        // error.
        return new KeyPair(loader.getCertificateChain()[0].getPublicKey(), loader.getPrivateKey());
    }

    /**
     * Runs under this factory's lock, so concurrent requests create the directory and their log
     * files one at a time.
     */
    private synchronized void setupLogging(RemoteSession fileTransfer, SftpResourceDescriptor descriptor) {
        String logDirName = descriptor.getLogDirectory();
        // With no log directory, debug output goes to a stream that discards it and debugging is
        // off, so the session still holds a non-null stream.
        if (!StringTools.isValidString(logDirName)) {
            fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setDebug(false);
            return;
        }
        try {
            File logDir = createDirectory(logDirName);
            // Each session gets its own file in the directory, named from the host;
            // File.createTempFile rejects a prefix shorter than three characters, and that
            // exception is caught below.
            File logFile = File.createTempFile(descriptor.getHost() + "", messages[2], logDir);
            fileTransfer.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
            fileTransfer.setDebug(true);
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, messages[1], throwable);
        }
    }

    private void closeLogging(RemoteSession fileTransfer) {
        // Nothing to close when the session was never built or has no debug stream.
        if (fileTransfer == null || fileTransfer.getDebugStream() == null) return;
        IOTools.close(fileTransfer.getDebugStream());
    }

    private File createDirectory(String directoryName) {
        File directory = new File(directoryName);
        if (!directory.exists()) {
            // mkdirs can return false when the directory was created elsewhere in the meantime, so
            // its existence afterwards also counts as success.
            Assert.isTrue(directory.mkdirs() || directory.exists(), messages[3]);
            return directory;
        }
        // An existing path must be a directory, not a plain file.
        Assert.isTrue(directory.isDirectory(), messages[4]);
        return directory;
    }

    private void logInstanceCreated() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, messages[6]);
    }

    private static final String[] messages = new String[] {

       xorToString(toXorChars("")),

       xorToString(toXorChars("")),

       xorToString(toXorChars("")),

       xorToString(toXorChars("")),

       xorToString(toXorChars("")),

       xorToString(toXorChars("")),

       xorToString(toXorChars("")),

      };

    // Decodes the XOR-encoded string constants.
    private static char[] toXorChars(String pText) {
        char[] chars = pText.toCharArray();
        // A one-character input gets an extra XOR with a fixed value before the positional pass.
        if (chars.length == 1) chars[0] ^= 0x37;
        return chars;
    }

    private static String xorToString(char[] pChars) {
        char[] c = pChars;
        // Each character is XORed with one of five fixed values chosen by its index modulo 5, and
        // the result is interned.
        for (int i = 0, len = c.length; i < len; i++) {
            char a;
            switch (i % 5) {
                case 0:  a = 91; break;
                case 1:  a = 8; break;
                case 2:  a = 84; break;
                case 3:  a = 75; break;
            default: a = 55; break;
            }
            c[i] ^= a;
        }
        return new String(c).intern();
    }

}
