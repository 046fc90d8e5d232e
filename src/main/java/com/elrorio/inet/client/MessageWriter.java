package com.elrorio.inet.client;

import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.security.MessageContext;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes packet messages to packet output stream.
 *
 */
public final class MessageWriter {
    private final OutputStream           output;
    private final ByteArrayOutputStream  buffer          = new ByteArrayOutputStream();
    private final MessageContext context         = new MessageContext();
    private volatile boolean             closed          = false;
    private static final String  CLOSED_MESSAGE  = xorDecode(toXorChars(""));

    /**
     * Creates message writer.
     *
     * @param output packet output stream;
     */
    public MessageWriter(OutputStream output) {
        Assert.notNull(output);
        this.output = output;
    }

    /**
     * Closes packet output stream.
     * If writer is already closed the method does nothing.
     */
    public synchronized void close() {
        if (isClosed()) {
            return;
        }

        closed = true;

        try {
            output.close();
        } catch (IOException e) {
            //Ignore
        }
    }

    /**
     * Checks writer state.
     *
     * @return <code>true</code> if writer is closed, <code>false</code> otherwise.
     */
    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Writes the packet to packet output stream.
     *
     * @param message  packet message.
     * @param encoding packet encoding.
     * @throws ProtocolException packet write error.
     */
    public synchronized void write(Packet message, String encoding) throws ProtocolException {
        checkOpen();
        try {
            message.writeTo2(context.next());

            // placeholder for the length prefix, filled in below
            UnsignedInt.writeInt(0, buffer);
            message.writeTo(buffer, encoding);

            byte[] messageBytes = buffer.toByteArray();
            int    length       = messageBytes.length - 0x4;

            messageBytes[0] = (byte)((length >> 0x18) & 0xFF);
            messageBytes[1] = (byte)((length >> 0x10) & 0xFF);
            messageBytes[2] = (byte)((length >> 0x8) & 0xFF);
            messageBytes[3] = (byte)(length & 0xFF);

            output.write(messageBytes);
            output.flush();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            buffer.reset();
        }
    }

    private void checkOpen() {
        if (isClosed()) {
            throw new IllegalStateException(CLOSED_MESSAGE);
        }
    }

    /**
     * Decodes an embedded string.
     *
     * @param chars encoded chars
     * @return decoded string
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, k, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    k = 26;
                    break;
                case 1:
                    k = 31;
                    break;
                case 2:
                    k = 46;
                    break;
                case 3:
                    k = 'a';
                    break;
                default:
                    k = 9;
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }

    /**
     * Converts an embedded string to chars, masking a single-character string.
     *
     * @param string embedded string
     * @return chars to decode
     */
    private static char[] toXorChars(String string) {
        int mask = 9;    // char xor mask
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }
}
