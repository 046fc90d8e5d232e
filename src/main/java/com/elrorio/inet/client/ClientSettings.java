package com.elrorio.inet.client;

import com.elrorio.inet.ConnectionManager;
import com.elrorio.inet.FileProtocolSession;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.SessionFactory;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.inet.expect.ConnectionFactory;
import com.elrorio.inet.ftp2.FileSystem2;
import com.elrorio.inet.security.KeyParameters;
import com.elrorio.inet.security.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger.Level;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The settings of a {@link RemoteFileClient}: its log, the SFTP version it asks for, the
 * character set of names, and how it signs in; it opens the client's sessions.
 */
public class ClientSettings {

    /** The highest SFTP version the sessions speak. */
    public static final int MAX_VERSION = FileProtocolSession.VERSION;

    /** The name of the SSH subsystem that serves SFTP, hidden like the other names. */
    private static final String SUBSYSTEM = "";

    private static final int WINDOW_SIZE = 131072;
    private static final int PACKET_SIZE = 32768;

    private Level level = Level.OFF;
    private PrintStream logStream = System.out;
    private int version = MAX_VERSION;
    private boolean versionDetection = true;
    private String encoding = System.getProperty("file.encoding");
    private final SessionSettings sessionSettings = new SessionSettings();

    public SessionSettings getSessionSettings() {
        return sessionSettings;
    }

    public void setLevel(Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public void setLogStream(PrintStream logStream) {
        Assert.notNull(logStream);
        this.logStream = logStream;
    }

    public TransferLogger createLogger() {
        return new TransferLogger(level, logStream);
    }

    /** The SFTP version asked for. */
    public void setVersion(int version) {
        Assert.isTrue(version > 0 && version <= MAX_VERSION, String.valueOf(version));
        this.version = version;
    }

    /** Whether a session asks for the highest version and speaks what the server answers with. */
    public void setVersionDetection(boolean versionDetection) {
        this.versionDetection = versionDetection;
    }

    /** The character set of the names sent and read. */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        Assert.notNull(encoding);
        this.encoding = encoding;
    }

    /**
     * Connects to the SSH server (through the connector set, a proxy or none), signs in with the key
     * parameters (user, password or private key), starts the SFTP subsystem on a session channel and
     * opens an SFTP session of the version asked for over it.
     */
    public FileSystem2 openSession(ConnectionParameters parameters, KeyParameters key) throws IOException {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setLogLevel(level);
        factory.setLogStream(logStream);
        Transport connector = sessionSettings.getConnectorSettings().getConnector();
        if (connector != null) {
            factory.getOptions().setTransport(connector);
        }
        ConnectionManager manager = factory.connect(parameters, key);
        Connection2 connection = null;
        try {
            SessionChannel channel = openChannel(manager);
            connection = new Connection2(manager, channel, true);
            channel.sendEnv(SUBSYSTEM);
            int asked = versionDetection ? MAX_VERSION : version;
            ProtocolCodec codec = new ProtocolCodec(encoding);
            return asked >= FileProtocolSession.VERSION
                ? new FileProtocolSession(connection, codec)
                : new SessionFactory(connection, codec);
        } catch (IOException e) {
            if (connection != null) {
                connection.close();
            }
            manager.close();
            throw e;
        } catch (Exception e) {
            if (connection != null) {
                connection.close();
            }
            manager.close();
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Opens a session channel on an SSH connection a session was opened on. */
    public SessionChannel openChannel(ConnectionManager manager) throws IOException, com.elrorio.inet.ProtocolException {
        return manager.openFile(WINDOW_SIZE, PACKET_SIZE);
    }

    /** The settings of the sessions a client opens. */
    public static final class SessionSettings {

        private final ConnectorSettings connectorSettings = new ConnectorSettings();

        public ConnectorSettings getConnectorSettings() {
            return connectorSettings;
        }
    }

    /** How the sessions reach the server: directly or through a proxy. */
    public static final class ConnectorSettings {

        private Transport connector;

        public Transport getConnector() {
            return connector;
        }

        public void setConnector(Transport connector) {
            this.connector = connector;
        }
    }
}
