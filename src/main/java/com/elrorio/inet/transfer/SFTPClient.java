package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractLineCodec;
import com.elrorio.inet.ConnectionManager;
import com.elrorio.inet.LineCodec;
import com.elrorio.inet.ScpDirectoryHeaderCodec;
import com.elrorio.inet.SendCommand;
import com.elrorio.inet.TaggedLineCodec;
import com.elrorio.inet.TerminatorCodec;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.inet.expect.ConnectionFactory;
import com.elrorio.inet.security.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies single files to and from an SSH server with SCP: each transfer runs the remote copy
 * command on a channel of the client's SSH connection ({@link StreamUpload},
 * {@link StreamDownload}).
 */
public class SFTPClient {

    private static final int WINDOW_SIZE = 131072;
    private static final int PACKET_SIZE = 32768;

    private final SshParameters parameters;
    private final ConnectionFactory factory = new ConnectionFactory();
    private final MessageCodec codec = new MessageCodec(new AbstractLineCodec[] {
        new TerminatorCodec(), new LineCodec(), new SendCommand(), new ScpDirectoryHeaderCodec(), new TaggedLineCodec()
    });
    private final RsaKey listener = new TransferLog();
    private ConnectionManager connection = null;
    private File localDirectory = new File("").getAbsoluteFile();
    private PrintStream logStream = null;

    public SFTPClient(SshParameters parameters) {
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    /** Where the transfers and the SSH connection log to; null for no log. */
    public synchronized void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
        if (logStream != null) {
            factory.setLogStream(logStream);
            factory.setLogLevel(Logger.Level.FINE);
        } else {
            factory.setLogLevel(Logger.Level.OFF);
        }
    }

    public synchronized PrintStream getLogStream() {
        return logStream;
    }

    /** The local directory files are uploaded from and downloaded to. */
    public synchronized void setLocalDirectory(File localDirectory) {
        Assert.isTrue(localDirectory != null && localDirectory.isDirectory(), String.valueOf(localDirectory));
        this.localDirectory = localDirectory;
    }

    public synchronized boolean isConnected() {
        return connection != null;
    }

    /** Connects to the server and signs in. */
    public synchronized void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        if (parameters.getSocketProvider() != null) {
            factory.getOptions().setTransport(parameters.getSocketProvider());
        }
        connection = factory.connect(parameters.getConnectionParameters(), parameters.getKeyParameters());
    }

    public synchronized void disconnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Copies a remote file into the local directory.
     *
     * @return the local copy
     */
    public synchronized File download(String remoteDirectory, String name) throws IOException {
        File file = new File(localDirectory, name);
        OutputStream output = new FileOutputStream(file);
        try {
            StreamDownload download = new StreamDownload(codec);
            download.setName(directoryPath(remoteDirectory));
            download.setAddress(name);
            download.setOutput(output);
            download.setListener(listener);
            download.execute(openChannel());
        } finally {
            IOTools.close(output);
        }
        return file;
    }

    /** Copies a file of the local directory into a remote directory. */
    public synchronized void upload(String remoteDirectory, String name) throws IOException {
        InputStream input = new FileInputStream(new File(localDirectory, name));
        try {
            StreamUpload upload = new StreamUpload(codec);
            upload.setName(directoryPath(remoteDirectory));
            upload.setAddress(name);
            upload.setInput(input);
            upload.setListener(listener);
            upload.execute(openChannel());
        } finally {
            IOTools.close(input);
        }
    }

    private Connection2 openChannel() throws IOException {
        Assert.isValidState(isConnected(), parameters.getHost());
        try {
            return new Connection2(connection, connection.openFile(WINDOW_SIZE, PACKET_SIZE), false);
        } catch (com.elrorio.inet.ProtocolException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The remote directory as the prefix of a path ("" for the directory the server starts in). */
    private static String directoryPath(String directory) {
        if (directory == null) {
            return "";
        }
        return directory.length() == 0 || directory.endsWith("/") ? directory : directory + '/';
    }

    /** Writes each transferred file to the log stream. */
    private final class TransferLog implements RsaKey {

        public void onUploadProgress(String fileName, long progress, long size) {
        }

        public void onDownloadProgress(String fileName, long progress, long size) {
        }

        public void onUploaded(String fileName, long size, long transferTime) {
            log(fileName, size, transferTime);
        }

        public void onDownloaded(String fileName, long size, long transferTime) {
            log(fileName, size, transferTime);
        }

        private void log(String fileName, long size, long transferTime) {
            PrintStream stream = logStream;
            if (stream != null) {
                stream.println(fileName + ' ' + size + ' ' + transferTime);
            }
        }
    }
}
