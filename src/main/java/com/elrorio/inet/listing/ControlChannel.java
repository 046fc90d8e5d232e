package com.elrorio.inet.listing;

/**
 * The control connection of an FTP client, as a {@link ResponseChannel}.
 */
public class ControlChannel implements ResponseChannel {

    private final FtpClient2 client;

    public ControlChannel(FtpClient2 client) {
        this.client = client;
    }

    public void sendCommand(String command) throws ProtocolException {
        client.writeCommand(command);
    }

    public String readResponse() throws ProtocolException {
        client.readReply();
        return client.getLastResponse();
    }
}
