/*
 * Opens FTP sessions for resource requests. The constructor registers the factory with the event
 * context as a handler of CreateResourceRequest, and handle acts only on requests carrying an
 * FtpResourceDescriptor. For those it builds a regular, explicit-SSL or implicit-SSL session from
 * the connection type, applies the timeout and debug logging, connects, and hands back a
 * FileTransferResource. The SSL variants also get a client key store built from key material
 * loaded under the descriptor's key alias. Any failure along that path is logged, the session's
 * debug stream is closed, and the request receives a CreationException wrapping the cause.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.ExplicitSslRemoteSession;
import com.elrorio.ImplicitSslRemoteSession;
import com.elrorio.ProcessingException;
import com.elrorio.RegularRemoteSession;
import com.elrorio.RemoteSession;
import com.elrorio.inet.mft.common.KeyMaterialLoader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpResourceFactory implements CreateResourceRequest.Handler
{

    private final EventContext context;
    private final Logger logger;

    private static final String[] logMessages = {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
    };

    public FtpResourceFactory(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(logMessages[0]);
        logInstanceCreated();
        // Binding is the last step, after the logger is set, so the factory is complete before the
        // context can dispatch requests to it.
        this.context.bind(CreateResourceRequest.class, this);

    }

    public void handle(CreateResourceRequest request)
    {
        ResourceDescriptor resourceDescriptor = request.getDescriptor();
        // Returning without touching the request leaves it unhandled, so another handler may serve
        // it, or fire throws if none does.
        if (!(resourceDescriptor instanceof FtpResourceDescriptor)) {
            return;
        }
        RemoteSession transfer = null;
        try {
            transfer = getFileTransfer((FtpResourceDescriptor)resourceDescriptor);
            // connect runs only after getFileTransfer has set up the timeout and logging.
            transfer.connect();
            request.setResource(new FileTransferResource(resourceDescriptor, transfer));
        }
        catch (Throwable t) {
            // Because Throwable is caught, failures from connect, from key loading or from an
            // unknown connection type all end as a CreationException on the request instead of
            // escaping the handler loop.
            logger.log(Level.WARNING, logMessages[1], t);
            closeLogging(transfer);
            request.setError(new CreateResourceRequest.CreationException(t));
        }
    }

    private RemoteSession getFileTransfer(FtpResourceDescriptor descriptor) throws Exception
    {
        // Read once up front. When it is false, the first matching branch configures and returns
        // the session; when it is true, every branch falls through to the exception below.
        boolean registeredTimeStamp = ReverseProxyUpdatedEvent.branchFlag;

        RemoteSession transfer;
        // Never null, because getConnectionType falls back to REGULAR.
        String connectionType = descriptor.getConnectionType();

        // The type is tested against three entries of logMessages in turn; a type that matches
        // none of them reaches the ProcessingException with the type appended.
        if (logMessages[6].equals(connectionType)) {

            transfer = createRegularTransfer(descriptor);
            if (!registeredTimeStamp) {

                // The cast to int keeps only the low 32 bits, so a timeout above Integer.MAX_VALUE
                // does not arrive unchanged.
                transfer.setTimeout((int)descriptor.getTimeout());
                setupLogging(transfer, descriptor);
                return transfer;
            }

        }
        if (logMessages[5].equals(connectionType)) {
            transfer = createExplicitSslTransfer(descriptor);

            if (!registeredTimeStamp) {
                transfer.setTimeout((int)descriptor.getTimeout());
                setupLogging(transfer, descriptor);
                return transfer;
            }

        }
        if (logMessages[8].equals(connectionType)) {
            transfer = createImplicitSslTransfer(descriptor);
            if (!registeredTimeStamp) {


                transfer.setTimeout((int)descriptor.getTimeout());
                setupLogging(transfer, descriptor);
                return transfer;
            }

        }
        throw new ProcessingException(logMessages[7] + connectionType);
    }

    private RemoteSession createImplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception
    {
        ImplicitSslRemoteSession sslTransfer = new ImplicitSslRemoteSession(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey()))
        {
            sslTransfer.setClientKeyStore(getKeyStore(descriptor.getKey()), "");
        }
        return sslTransfer;
    }

    private RemoteSession createExplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception
    {
        ExplicitSslRemoteSession sslTransfer = new ExplicitSslRemoteSession(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey()))
        {
            sslTransfer.setClientKeyStore(getKeyStore(descriptor.getKey()), "");
        }
        return sslTransfer;
    }

    private RemoteSession createRegularTransfer(FtpResourceDescriptor descriptor)
    {
        return new RegularRemoteSession(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
    }

    /**
     * Builds a new key store that holds only the loaded private key and certificate chain under
     * the given alias, with an empty entry password.
     */
    private KeyStore getKeyStore(String alias) throws HandleException, KeyStoreException, KeyStoreTools.OperationException
    {
        KeyMaterialLoader keyMaterialLoader = new KeyMaterialLoader(context, alias).load();
        KeyStore tempKeyStore = KeyStoreTools.create(logMessages[11], "", null);
        tempKeyStore.setKeyEntry(alias, keyMaterialLoader.getPrivateKey(), new char[0], keyMaterialLoader.getCertificateChain());
        return tempKeyStore;
    }

    /**
     * Synchronized on the factory, so concurrent requests create log directories and files one at
     * a time.
     */
    private synchronized void setupLogging(RemoteSession transfer, FtpResourceDescriptor descriptor)
    {
        String logDirectory = descriptor.getLogDirectory();

        if (!StringTools.isValidString(logDirectory))
        {
            // Without a log directory, debug output goes to a discarding stream, so the session
            // still gets a non-null debug stream.
            transfer.setDebugStream(new PrintStream(new NullOutputStream()));
            transfer.setDebug(false);
            return;
        }
        try {
            File logFileDir = createDirectory(logDirectory);
            // File.createTempFile needs a prefix of at least three characters, so a host such as
            // "ab" throws IllegalArgumentException; that lands in the catch below and leaves the
            // debug stream as it was.
            File logFile = File.createTempFile(descriptor.getHost() + "", logMessages[3], logFileDir);
            transfer.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
            transfer.setDebug(true);
        }
        catch (Throwable t) {
            // Logging failures are only logged, so the session still connects without a debug
            // file.
            logger.log(Level.WARNING, logMessages[2], t);
        }
    }

    private void closeLogging(RemoteSession transfer)
    {
        // Null-checked because the failure can happen before getFileTransfer returns a session.
        if (transfer == null || transfer.getDebugStream() == null) {return;}
        IOTools.close(transfer.getDebugStream());
    }

    private File createDirectory(String logDirectory){

        File webDir = new File(logDirectory);
        boolean registeredTimeStamp = ReverseProxyUpdatedEvent.branchFlag;

        if (!webDir.exists()) {
            // The exists fallback covers the directory being created elsewhere between the exists
            // check and mkdirs.
            Assert.isTrue(webDir.mkdirs() || webDir.exists(), logMessages[10]);

            // While the flag is false, a freshly created directory is returned without the
            // isDirectory check.
            if (!registeredTimeStamp) {return webDir;}

        }
        Assert.isTrue(webDir.isDirectory(), logMessages[9]);
        return webDir;
    }

    private void logInstanceCreated()
    {
        // Skips building the log record when INFO is disabled.
        if (!logger.isLoggable(Level.INFO)) {return;}
        logger.log(Level.INFO, logMessages[4]);
    }

    private static char[] toCharBuffer(final String encodedString) {
        char[] charBuffer = encodedString.toCharArray();
        if (charBuffer.length == 1) {charBuffer[0] ^= 44;}
        return charBuffer;
    }

    private static String decodeString(final char[] encodedBuffer)
    {
        for (int i = 0, n =  encodedBuffer.length; i < n; i++)
        {
            // Each char is XORed with one of five constants chosen by its index modulo 5, and the
            // resulting string is interned.
            encodedBuffer[i]^= (i % 5) == 0 ? 111:
                    (i % 5) == 1 ? 97:
                            (i % 5) == 2 ? 115:
                                    (i % 5) == 3 ? 106:44;
        }
        return new String(encodedBuffer).intern();
    }
}
