package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.elrorio.inet.io.StreamReader;

/**
 * The binary packet protocol of an SSH transport (RFC 4253, 6): each message is written by the codec
 * registered for its class, compressed, padded, MAC'd and encrypted with what the last key exchange
 * chose for its direction (nothing before the first); packets read back the same way are decoded by
 * the codec of their message number, unknown numbers as {@link CodedDataCommand}. The client side
 * ({@link Connector2}) sends and reads its payloads through the same packets.
 */
public class SessionState2 {
    private static final int MAX_PACKET_LENGTH = 256 * 1024;
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyExchangeResult localState;
    private CipherResult localKey;
    private Compressor localSecret;
    private KeyExchangeResult remoteState;
    private CipherResult remoteKey;
    private Compressor remoteSecret;
    private long sent;
    private long received;

    public void writeMessage(PendingMessage message) throws IOException {
        Session session = message.getSession();
        ExchangeMethod codec = AbstractCommandHandler.codecs(session).get(message.getClass());
        if (codec == null) throw new IOException(message.getName());
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(codec.getId());
        codec.write(message, payload);
        writePacket(payload.toByteArray(), session.getConnection().getOutputStream());
    }

    public PendingMessage readMessage(Session session) throws IOException {
        byte[] data = readPacket(session.getConnection().getInputStream());
        ExchangeMethod codec = AbstractCommandHandler.codecs(session).get(data[0] & 0xFF);
        if (codec == null) return new CodedDataCommand(session, data);
        return codec.read(session, new ByteArrayInputStream(data, 1, data.length - 1));
    }

    /**
     * Writes a message's payload (its number and fields) as one packet; both ends of a transport,
     * server and client, send through this.
     */
    public synchronized void writePacket(byte[] payload, OutputStream out) throws IOException {
        byte[] data = payload;
        if (localSecret != null) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            localSecret.compress(data, 0, data.length, compressed);
            data = compressed.toByteArray();
        }
        int block = Math.max(8, localState == null ? 8 : localState.getBlockSize());
        int padding = block - (5 + data.length) % block;
        if (padding < 4) padding += block;
        byte[] packet = new byte[5 + data.length + padding];
        UnsignedInt.writeIntBigEndian(1 + data.length + padding, packet, 0);
        packet[4] = (byte) padding;
        System.arraycopy(data, 0, packet, 5, data.length);
        byte[] random = new byte[padding];
        RANDOM.nextBytes(random);
        System.arraycopy(random, 0, packet, 5 + data.length, padding);
        byte[] mac = localKey == null ? new byte[0] : localKey.compute(sent, packet, 0, packet.length);
        byte[] encrypted = localState == null ? packet : localState.update(packet, 0, packet.length);
        out.write(encrypted);
        out.write(mac);
        out.flush();
        sent = (sent + 1) & 0xFFFFFFFFL;
    }

    /**
     * Reads one packet and returns its payload: the message's number and fields.
     */
    public byte[] readPacket(InputStream in) throws IOException {
        int block = Math.max(8, remoteState == null ? 8 : remoteState.getBlockSize());
        byte[] first = new byte[block];
        StreamReader.readFully(first, in);
        if (remoteState != null) first = remoteState.update(first, 0, first.length);
        int length = UnsignedInt.readIntBigEndian(first, 0);
        if (length < 5 || length + 4 > MAX_PACKET_LENGTH || (length + 4) % block != 0) {
            throw new IOException(String.valueOf(length));
        }
        byte[] packet = new byte[length + 4];
        System.arraycopy(first, 0, packet, 0, block);
        byte[] rest = new byte[packet.length - block];
        StreamReader.readFully(rest, in);
        if (remoteState != null) rest = remoteState.update(rest, 0, rest.length);
        System.arraycopy(rest, 0, packet, block, rest.length);
        if (remoteKey != null && remoteKey.getLength() > 0) {
            byte[] mac = new byte[remoteKey.getLength()];
            StreamReader.readFully(mac, in);
            if (!MessageDigest.isEqual(mac, remoteKey.compute(received, packet, 0, packet.length))) {
                throw new IOException(String.valueOf(received));
            }
        }
        received = (received + 1) & 0xFFFFFFFFL;
        int padding = packet[4] & 0xFF;
        int dataLength = length - 1 - padding;
        if (dataLength < 1) throw new IOException(String.valueOf(padding));
        byte[] data = new byte[dataLength];
        System.arraycopy(packet, 5, data, 0, dataLength);
        if (remoteSecret != null) {
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            remoteSecret.compress(data, 0, data.length, inflated);
            data = inflated.toByteArray();
        }
        return data;
    }

    public synchronized void setLocalState(KeyExchangeResult cipher) {
        this.localState = cipher;
    }

    public synchronized void setLocalKey(CipherResult mac) {
        this.localKey = mac;
    }

    public synchronized void setLocalSecret(Compressor compressor) {
        this.localSecret = compressor;
    }

    public void setRemoteState(KeyExchangeResult cipher) {
        this.remoteState = cipher;
    }

    public void setRemoteKey(CipherResult mac) {
        this.remoteKey = mac;
    }

    public void setRemoteSecret(Compressor compressor) {
        this.remoteSecret = compressor;
    }
}
