package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Opens the channels of an SSH client connection that the server connects on to a host and port
 * (RFC 4254, 7.2: the destination, then the address the connection comes from).
 */
public final class ChannelFactory {
    // The channel type, hidden like the session channel's.
    private static final String TYPE = "";

    private ChannelFactory() {
    }

    public static Channel open(int windowSize, int packetSize, ConnectionParameters remote,
            ConnectionParameters local, ConnectionManager connectionManager) throws IOException, ProtocolException {
        Assert.notNull(remote);
        Assert.notNull(connectionManager);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BinaryIo.writeBytes(remote.getHost().getBytes(StandardCharsets.US_ASCII), data);
        UnsignedInt.writeUnsignedInt(remote.getPort(), data);
        BinaryIo.writeBytes((local != null ? local.getHost() : "").getBytes(StandardCharsets.US_ASCII), data);
        UnsignedInt.writeUnsignedInt(local != null ? local.getPort() : 0, data);
        long id = connectionManager.nextChannelId();
        ChannelConfirmation confirmation = connectionManager.openChannel(
                new ChannelMessage(TYPE, id, windowSize, packetSize, data.toByteArray()));
        return new TcpChannel(new ChannelParameters(TYPE, id, windowSize, packetSize,
                confirmation.getSenderChannel(), confirmation.getInitialWindowSize(),
                confirmation.getMaxPacketSize()), connectionManager);
    }

    private static final class TcpChannel extends Channel {
        TcpChannel(ChannelParameters parameters, Transport transport) {
            super(parameters, transport);
        }
    }
}
