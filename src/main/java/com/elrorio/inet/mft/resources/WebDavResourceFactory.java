/*
 * Turns WebDAV resource requests into connected sessions. The constructor binds the instance to
 * the event context as the handler for CreateResourceRequest, and handle acts on requests whose
 * descriptor is a WebDavResourceDescriptor. It builds a URL from the descriptor, opens a
 * WebDavSession with that URL and the credentials, sets up a debug stream, connects, and stores
 * the wrapped session on the request. Any failure is logged and stored on the request as a
 * CreationException.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteSession;
import com.elrorio.WebDavSession;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebDavResourceFactory implements CreateResourceRequest.Handler {

    private final EventContext context;
    private final Logger logger;

    /**
     * Binding is the last step, so the logger is ready before the instance is handed to the
     * context.
     */
    public WebDavResourceFactory(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.logger = Logger.getLogger(messages[8]);
        logInstanceCreated();
        this.context.bind(CreateResourceRequest.class, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor resourceDescriptor = request.getDescriptor();
        // Requests with other descriptor types are left unchanged.
        if (!(resourceDescriptor instanceof WebDavResourceDescriptor)) return;

        // Declared outside the try so the catch block can close the debug stream of a session that
        // was built but failed to connect; it stays null if building failed.
        WebDavSession fileTransfer = null;
        try {
            WebDavResourceDescriptor descriptor = (WebDavResourceDescriptor) resourceDescriptor;
            fileTransfer = getFileTransfer(descriptor);
            fileTransfer.connect();
            request.setResource(new WebDavTransferResource(resourceDescriptor, fileTransfer));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, messages[0], throwable);
            closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(throwable));
        }
    }

    private WebDavSession getFileTransfer(WebDavResourceDescriptor descriptor) throws Exception {
        String url = createUrl(descriptor);
        // Username and domain are joined into a single user argument, and the password is passed
        // separately.
        WebDavSession fileTransfer = new WebDavSession(url, descriptor.getUsername() + "" + descriptor.getDomain(), descriptor.getPassword());
        setupLogging(fileTransfer, descriptor);
        return fileTransfer;
    }

    private String createUrl(WebDavResourceDescriptor descriptor) {
        // The scheme prefix is one of two messages entries, chosen by the SSL flag.
        String s = descriptor.getUseSsl() ? messages[4] : messages[5];
        // The path is added only when it is a valid string; otherwise nothing is appended.
        String portPath = StringTools.isValidString(descriptor.getPath()) ? "" + descriptor.getPath() : "";
        // Parts are joined in order: prefix, host, port, then the optional path.
        return s + descriptor.getHost() + "" + descriptor.getPort() + portPath;
    }

    private void setupLogging(RemoteSession fileTransfer, WebDavResourceDescriptor descriptor) {
        String logDirName = descriptor.getLogDirectory();
        // With no log directory, output goes to a discarding stream and debugging is off, so the
        // session's stream is never null.
        if (!StringTools.isValidString(logDirName)) {
            fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setDebug(false);
            return;
        }
        try {
            File logDir = createDirectory(logDirName);
            // Each session gets a distinct file named from the host; File.createTempFile rejects a
            // prefix shorter than three characters, and that exception is caught below.
            File logFile = File.createTempFile(descriptor.getHost() + "", messages[6], logDir);
            fileTransfer.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
            fileTransfer.setDebug(true);
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, messages[7], throwable);
        }
    }

    private void closeLogging(RemoteSession fileTransfer) {
        // Nothing to close when the session was never built or has no stream.
        if (fileTransfer == null || fileTransfer.getDebugStream() == null) return;
        IOTools.close(fileTransfer.getDebugStream());
    }

    private File createDirectory(String directoryName) {
        File directory = new File(directoryName);
        if (!directory.exists()) {
            // mkdirs can return false when the directory appeared in the meantime, so existence
            // afterwards also counts as success.
            Assert.isTrue(directory.mkdirs() || directory.exists(), messages[2]);
            return directory;
        }
        // An existing path must be a directory, not a plain file.
        Assert.isTrue(directory.isDirectory(), messages[1]);
        return directory;
    }

    private void logInstanceCreated() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, messages[3]);
    }

    private static final String[] messages = new String[] {

       xorToString(toXorChars("")),

       xorToString(toXorChars("")),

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
        if (chars.length == 1) chars[0] ^= 0x60;
        return chars;
    }

    private static String xorToString(char[] pChars) {
        char[] c = pChars;
        // Each character is XORed with one of five fixed values chosen by its index modulo 5, and
        // the result is interned.
        for (int i = 0, len = c.length; i < len; i++) {
            char a;
            switch (i % 5) {
                case 0:  a = 13; break;
                case 1:  a = 89; break;
                case 2:  a = 56; break;
                case 3:  a = 81; break;
            default: a = 96; break;
            }
            c[i] ^= a;
        }
        return new String(c).intern();
    }

}
