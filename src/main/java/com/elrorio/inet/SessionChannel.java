package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Session channel
 */
public class SessionChannel extends Channel {

    /** The name of the channel */
    public static final String CHANNEL_NAME = decryptString(stringToChars(""));
    private static final String[] labels = {
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars(""))
    };

    /**
     * Opens a new channel.
     *
     * @param localChannel local channel identifier
     * @param initialWindowSize initial window size
     * @param transport supervisor
     * @return opened channel
     * @throws java.io.IOException upon I/O error
     * @throws ChannelException upon protocol error
     */
    public static SessionChannel open(long localChannel, long initialWindowSize, Transport transport)
            throws IOException, ChannelException {
        Assert.notNull(transport);

        long remoteChannel = transport.nextChannelId();
        ChannelMessage message = new ChannelMessage(CHANNEL_NAME, remoteChannel, localChannel, initialWindowSize, new byte[0]);
        ChannelConfirmation confirmation = transport.openChannel(message);
        ChannelParameters impl =
                new ChannelParameters(CHANNEL_NAME, remoteChannel, localChannel, initialWindowSize,
                                confirmation.getSenderChannel(),
                                confirmation.getInitialWindowSize(),
                                confirmation.getMaxPacketSize());
        return new SessionChannel(impl, transport);
    }

    private SessionChannel(ChannelParameters impl, Transport transport) {
        super(impl, transport);
    }

    /**
     * Bind is unsupported for session channels.
     */
    public void bindUnsupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Open is unsupported for session channels.
     */
    public ChannelHandle openUnsupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a request with a string, data and payload to the server.
     *
     * @param subsystem subsystem name
     * @param sinkChannel data written after the name
     * @param payload payload
     * @throws ChannelException if protocol error occurred
     */
    public void sendWithPayload(String subsystem, WritableData sinkChannel, byte[] payload) throws ChannelException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            BinaryIo.writeBytes(subsystem.getBytes(labels[3]), bos);
            sinkChannel.writeTo(bos);
            BinaryIo.writeBytes(payload, bos);
            sendRequest(new ChannelRequest(getForeignId(), labels[6], false, bos.toByteArray()));
        } catch (IOException e) {
            throw new ChannelException(e);
        }
    }

    /**
     * Sends a data message to the channel by specifying variable
     * name and value.
     *
     * @param name  variable name
     * @param value variable value
     */
    public synchronized void sendStringPair(String name, String value)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BinaryIo.writeBytes(name.getBytes(labels[1]), bos);
        BinaryIo.writeBytes(value.getBytes(labels[1]), bos);
        sendRequest(new ChannelRequest(getForeignId(), labels[0], false, bos.toByteArray()));
    }

    /**
     * Sends a request without data to the channel.
     *
     * @throws java.io.IOException upon I/O error
     */
    public synchronized void sendEof()
            throws IOException {
        sendRequest(new ChannelRequest(getForeignId(), labels[4], false));
    }

    /**
     * Sends command to the channel.
     *
     * @param command command text
     */
    public synchronized void sendString(String command)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BinaryIo.writeBytes(command.getBytes(labels[3]), bos);
        sendRequest(new ChannelRequest(getForeignId(), labels[2], false, bos.toByteArray()));
    }

    /**
     * Sends a string request to the channel.
     *
     * @param request request text
     * @param reply whether a reply is wanted
     */
    public synchronized void sendFlagged(String request, boolean reply)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BinaryIo.writeBytes(request.getBytes(SessionChannel.labels[3]), bos);
        sendRequest(new ChannelRequest(getForeignId(), SessionChannel.labels[9], reply, bos.toByteArray()));
    }

    /**
     * Sends the specified data to the channel.
     *
     * @throws java.io.IOException upon I/O error
     */
    public synchronized void sendMessage(WritableData message)
            throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        message.writeTo(bos);
        sendRequest(new ChannelRequest(getForeignId(), labels[7], false, bos.toByteArray()));
    }

    /**
     * Sends a request without data to the channel.
     *
     * @param isolationLevel ignored
     */
    public synchronized void sendSignal(boolean isolationLevel)
            throws IOException {
        sendRequest(new ChannelRequest(getForeignId(), SessionChannel.labels[5], false));
    }

    /**
     * Sends a string request to the channel.
     *
     * @param request request text
     */
    public synchronized void sendEnv(String request)
            throws IOException {
        Assert.notNull(request);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BinaryIo.writeBytes(request.getBytes(labels[3]), bos);
        sendRequest(new ChannelRequest(getForeignId(), labels[8], false, bos.toByteArray()));
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 96;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x1a;
                    break;
                case 1:
                    decrypted[i] ^= 0x43;
                    break;
                case 2:
                    decrypted[i] ^= 0x62;
                    break;
                case 3:
                    decrypted[i] ^= 0x36;
                    break;
                default:
                    decrypted[i] ^= 0x60;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
