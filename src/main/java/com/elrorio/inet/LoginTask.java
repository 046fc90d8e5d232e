package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The first step of an SSH client: it connects the transport and asks the server for the
 * sign-in service (RFC 4253, 10); what went wrong is kept as its error.
 */
public class LoginTask implements Runnable {
    private static final int SERVICE_REQUEST = 5;

    private Connector2 connection;
    private String username;
    private Throwable error;

    /** The service asked for. */
    public void setUsername(String text) {
        this.username = text;
    }

    public void setConnection(Connector2 connector2) {
        this.connection = connector2;
    }

    public void run() {
        error = null;
        try {
            Assert.notNull(connection);
            Assert.notNull(username);
            connection.connect();
            connection.registerMessage(ServiceName.TYPE_CODE, ServiceName.class);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            BinaryIo.writeBytes(username.getBytes(StandardCharsets.US_ASCII), data);
            connection.send(new DataPacket(SERVICE_REQUEST, data.toByteArray()));
            ByteRecordBase reply = connection.readMessage();
            if (!(reply instanceof ServiceName) || !username.equals(((ServiceName) reply).getServiceName())) {
                throw new ConnectFailedException(String.valueOf(reply));
            }
        } catch (Throwable t) {
            error = t;
            if (connection != null) {
                connection.close();
            }
        }
    }

    public Throwable getError() {
        return error;
    }
}
