package com.elrorio.inet.client;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.BooleanCodec;
import com.elrorio.inet.ExtensionsMessage;
import com.elrorio.inet.VersionMessage;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads messages from packet input stream.
 *
 */
public final class MessageReader {
    private final InputStream input;
    private final Map            registeredTypes = Collections.synchronizedMap(new HashMap());
    private volatile boolean            closed          = false;
    private static final String CLOSED_MESSAGE  = xorDecode(toXorChars(""));

    /**
     * Creates message reader.
     *
     * @param input packet input stream.
     */
    public MessageReader(InputStream input) {
        Assert.notNull(input);
        this.input = input;
        registerType(1, VersionMessage.class);
        registerType(2, ExtensionsMessage.class);
    }

    /**
     * Creates message reader with types from <code>customMap</code>.
     *
     * @param input         packet input stream.
     * @param customMessage map of custom types (<code>BooleanCodec</code> - <code>Class</code>)
     *                      used to parse non-standard packets.
     */
    public MessageReader(InputStream input, Map customMessage) {
        this(input);
        Assert.notNull(customMessage);
        registeredTypes.putAll(customMessage);
    }

    /**
     * Registers message <code>type</code> with specified <code>code</code>.
     *
     * @param code message type.
     * @param type message class.
     */
    public void registerType(int code, Class type) {
        Assert.notNull(type);
        checkOpen();
        registeredTypes.put(Integer.valueOf(code), type);
    }

    /**
     * Unregisters message type.
     * If there is no message registered with provided type, the method does nothing.
     *
     * @param code message type.
     */
    public void unregisterType(int code) {
        checkOpen();
        registeredTypes.remove(Integer.valueOf(code));
    }

    /**
     * Checks if message type registered.
     *
     * @param code message type.
     * @return <code>true</code> if message type registered, <code>false</code> otherwise.
     */
    public boolean isRegistered(int code) {
        checkOpen();
        return registeredTypes.containsKey(Integer.valueOf(code));
    }

    /**
     * Closes packet input stream.
     * If reader is already closed the method does nothing.
     */
    public void close() {
        if (isClosed()) {
            return;
        }

        closed = true;

        try {
            input.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    /**
     * Checks reader state.
     *
     * @return <code>true</code> if reader is closed, <code>false</code> otherwise.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Reads next packet from packet input stream.
     *
     * @param encoding packet encoding.
     * @return packet.
     * @throws ProtocolException packet read error.
     */
    public synchronized Packet read(String encoding) throws ProtocolException {
        checkOpen();
        try {
            byte[] packetBytes = BinaryIo.readBytes(input);
            ByteArrayInputStream  packet   = new ByteArrayInputStream(packetBytes);
            Integer codec = Integer.valueOf(BooleanCodec.read(packet));
            return Packet.parse(packet, (Class)registeredTypes.get(codec), encoding);
        } catch (Exception e) {
            Exception ee = null;

            if (e instanceof ProtocolException) {
                ee = ((ProtocolException)e).getException();
            } else {
                ee = e;
            }

            throw new ProtocolException(e.getMessage(), ee);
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
                    k = 's';
                    break;
                case 1:
                    k = 'G';
                    break;
                case 2:
                    k = 'm';
                    break;
                case 3:
                    k = 'I';
                    break;
                default:
                    k = 15;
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
        int mask = 15;
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }
}
