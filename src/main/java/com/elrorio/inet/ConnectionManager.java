package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Opens channels and sessions over a transport.
 */
public class ConnectionManager extends Transport {

    protected final SessionRegistry connections = new SessionRegistry();
    private static final String[] strings = {
        decodeString(stringToChars("")),         //0
        decodeString(stringToChars("")),   //1
    };

    /**
     * Construct a connection manager.
     * @param proxyConnector the proxy connector
     * @param options the options
     */
    public ConnectionManager(Connector2
        proxyConnector, LogOptions options) {
        super(proxyConnector, options);

        handler = new TransportHandler(this);
        register(strings[0], connections);
        start();
    }

    /**
     * Open a channel.
     * @param path the first channel parameter
     * @param flags the second channel parameter
     * @return an open channel
     * @throws IOException if an I/O error occurs
     * @throws ProtocolException if the channel could not be opened
     */
    public SessionChannel openFile(long path, int flags)
        throws IOException, ProtocolException {
        return SessionChannel.open(path, flags, this);
    }

    /**
     * Connect to the specified address
     * @param address the <CODE>InetAddress</CODE> to connect to
     * @param port the port to connect to, greater than 0
     * @return the connected session
     * @throws IOException if the operation failed
     * @throws ProtocolException if the remote end sent unexpected data
     */
    public InetSession connect(InetAddress address, int port)
        throws IOException, ProtocolException {
        Assert.notNull(address);
        Assert.greater(port, 0L, strings[1] + port);
        return connections.getOrCreateSession(address, port, this);
    }

    /**
     * Connect to the specified address with specified connection parameters.
     * @param streamType the stream type to use
     * @param connectionType the connection type to use
     * @param remoteParameters the remote connection parameters
     * @param localParameters the local connection parameters
     * @return the connected <CODE>Channel</CODE>
     * @throws IOException if the operation failed
     * @throws ProtocolException if the remote end sent unexpected data
     */
    public Channel connectWithParameters(int streamType, int connectionType,
        ConnectionParameters remoteParameters,
        ConnectionParameters localParameters)
        throws IOException, ProtocolException {
    
        Assert.notNull(remoteParameters);

        return ChannelFactory.open(streamType, connectionType,
            remoteParameters, localParameters, this);
    }

    /**
     * Connect to the specified address with specified connection parameters,
     * using the local host address with port 0 as local parameters.
     * @param streamType the stream type to use
     * @param connectionType the connection type to use
     * @param remoteParameters the remote connection parameters
     * @return the connected <CODE>Channel</CODE>
     * @throws IOException if the operation failed
     * @throws ProtocolException if the remote end sent unexpected data
     */
    public Channel connectWithLocalAddress(int streamType, int connectionType,
        ConnectionParameters remoteParameters)
        throws IOException, ProtocolException {

        String address =
            InetAddress.getLocalHost().getHostAddress();
        return connectWithParameters(streamType,
            connectionType, remoteParameters,
            new ConnectionParameters(address, 0));
    }

    /**
     * Get the connection settings.
     * @return the connection settings
     */
    public Record getSettings() {
        return options.getSettings();
    }

    private static char[] stringToChars(String s) {
        char[] buf = s.toCharArray();
        
        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ '%');
        }
        
        return buf;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = 'B'; break;
                case 1: key = '!'; break;
                case 2: key = '6'; break;
                case 3: key = '3'; break;
                default: key = '%'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
       }
        
        return (new String(buf)).intern();
    }
}
