package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The transport of an SSH client connection (RFC 4253): it opens the socket, exchanges the
 * identification lines, runs the key exchange with the algorithms of the client's
 * {@link AlgorithmRegistry}, and then sends and reads the messages of the services above it
 * (sign-in, connection) through the binary packets of {@link SessionState2}.
 */
public class Connector2 {
    private static final int DISCONNECT = 1;
    private static final int IGNORE = 2;
    private static final int UNIMPLEMENTED = 3;
    private static final int DEBUG = 4;
    private static final int KEXINIT = 20;
    private static final int NEWKEYS = 21;

    private final ConnectionParameters connectionParameters;
    private final ClientSettings clientSettings;
    private final Map messages = new HashMap();
    private final SessionState2 packets = new SessionState2();
    private final Object writeLock = new Object();
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private Record localRecord;
    private Record remoteRecord;
    private byte[] sessionId;
    private volatile boolean closed;

    public Connector2(ConnectionParameters connectionParameters, ClientSettings clientSettings) {
        Assert.notNull(connectionParameters);
        Assert.notNull(clientSettings);
        this.connectionParameters = connectionParameters;
        this.clientSettings = clientSettings;
    }

    /**
     * Connects to the server: the socket, both identification lines, the first key exchange.
     */
    public synchronized void connect() throws IOException {
        socket = clientSettings.getTransport().connect(connectionParameters);
        try {
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            localRecord = clientSettings.createCredentials();
            localRecord.writeTo(out);
            out.flush();
            remoteRecord = Record.read(in);
            if (!localRecord.isCompatibleWith(remoteRecord)) {
                throw new ConnectFailedException(remoteRecord.toString());
            }
            exchangeKeys(null);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public ClientSettings getSettings() {
        return clientSettings;
    }

    public Record getRemoteRecord() {
        return remoteRecord;
    }

    /** @return the exchange hash of the first key exchange, which names the session */
    public byte[] getSessionId() {
        return sessionId;
    }

    public Socket getSocket() {
        return socket;
    }

    /** Names the class {@link #readMessage()} reads a message number as. */
    public void registerMessage(int type, Class messageClass) {
        Assert.notNull(messageClass);
        synchronized (messages) {
            messages.put(Integer.valueOf(type), messageClass);
        }
    }

    public void register(int type, Class messageClass) {
        registerMessage(type, messageClass);
    }

    /**
     * @return the next message of the services, as the class registered for its number, or as a
     * {@link DataPacket} of its number and raw fields
     */
    public ByteRecordBase readMessage() throws IOException {
        byte[] payload = readPacket();
        int type = payload[0] & 0xFF;
        Class messageClass;
        synchronized (messages) {
            messageClass = (Class) messages.get(Integer.valueOf(type));
        }
        if (messageClass == null) {
            byte[] data = new byte[payload.length - 1];
            System.arraycopy(payload, 1, data, 0, data.length);
            return new DataPacket(type, data);
        }
        return ByteRecordBase.readFromStream(new ByteArrayInputStream(payload, 1, payload.length - 1), messageClass);
    }

    /**
     * @return the payload of the next packet for the services; the transport's own messages
     * (ignore, debug, unimplemented, a new key exchange the server starts) are dealt with here, a
     * disconnect ends the connection with an {@link IOException}
     */
    public byte[] readPacket() throws IOException {
        while (true) {
            if (closed) {
                throw new IOException(String.valueOf(remoteRecord));
            }
            byte[] payload = packets.readPacket(in);
            switch (payload[0] & 0xFF) {
                case IGNORE:
                case DEBUG:
                case UNIMPLEMENTED:
                    break;
                case DISCONNECT:
                    ReasonStatus reason = ReasonStatus.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1));
                    close();
                    throw new ConnectFailedException(reason.getDescription());
                case KEXINIT:
                    exchangeKeys(payload);
                    break;
                default:
                    return payload;
            }
        }
    }

    public void send(ByteRecordBase message) throws IOException {
        Assert.notNull(message);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(payload);
        writePayload(payload.toByteArray());
    }

    private void writePayload(byte[] payload) throws IOException {
        synchronized (writeLock) {
            if (closed) {
                throw new IOException(String.valueOf(remoteRecord));
            }
            packets.writePacket(payload, out);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        IOTools.close(socket);
    }

    /**
     * Runs a key exchange: the client's init (the one the server sent, where it started the
     * exchange), the chosen method, new keys, and the ciphers, MACs and compressions the algorithms
     * agreed on for each direction.
     */
    private void exchangeKeys(byte[] serverInit) throws IOException {
        synchronized (writeLock) {
            AlgorithmRegistry registry = clientSettings.getDispatcher();
            KexInitPacket local = registry.buildKexInit();
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            local.writeTo(encoded);
            byte[] clientInit = encoded.toByteArray();
            packets.writePacket(clientInit, out);
            while (serverInit == null) {
                byte[] payload = packets.readPacket(in);
                int type = payload[0] & 0xFF;
                if (type == KEXINIT) {
                    serverInit = payload;
                } else if (type != IGNORE && type != DEBUG) {
                    throw new ConnectFailedException(String.valueOf(type));
                }
            }
            KexInitPacket remote = new KexInitPacket(serverInit);

            String kex = choose(local.getKexAlgorithms(), remote.getKexAlgorithms());
            String hostKeyName = choose(local.getServerHostKeyAlgorithms(), remote.getServerHostKeyAlgorithms());
            String cipherOut = choose(local.getClientServerEncryptionAlgorithms(), remote.getClientServerEncryptionAlgorithms());
            String cipherIn = choose(local.getServerClientEncryptionAlgorithms(), remote.getServerClientEncryptionAlgorithms());
            String macOut = choose(local.getClientServerMacAlgorithms(), remote.getClientServerMacAlgorithms());
            String macIn = choose(local.getServerClientMacAlgorithms(), remote.getServerClientMacAlgorithms());
            String compressionOut = choose(local.getClientServerCompressionAlgorithms(), remote.getClientServerCompressionAlgorithms());
            String compressionIn = choose(local.getServerClientCompressionAlgorithms(), remote.getServerClientCompressionAlgorithms());

            KeyExchange exchange = registry.createKeyExchange(kex, null);
            HostKeyAlgorithm hostKey = registry.createCompression(hostKeyName);
            byte[][] result = exchange.exchange(this, localRecord.toString(), remoteRecord.toString(),
                    clientInit, serverInit, hostKey);
            byte[] secret = result[0];
            byte[] hash = result[1];
            if (sessionId == null) {
                sessionId = hash;
            }

            packets.writePacket(new byte[] {NEWKEYS}, out);
            byte[] reply = packets.readPacket(in);
            if ((reply[0] & 0xFF) != NEWKEYS) {
                throw new ConnectFailedException(String.valueOf(reply[0] & 0xFF));
            }

            int blockOut = registry.getCipherBlockSize(cipherOut);
            int blockIn = registry.getCipherBlockSize(cipherIn);
            Cipher encrypt = registry.createCipher(cipherOut,
                    derive(exchange, secret, hash, 'C', registry.getCipherKeySize(cipherOut)),
                    derive(exchange, secret, hash, 'A', blockOut), Cipher.ENCRYPT_MODE);
            Cipher decrypt = registry.createCipher(cipherIn,
                    derive(exchange, secret, hash, 'D', registry.getCipherKeySize(cipherIn)),
                    derive(exchange, secret, hash, 'B', blockIn), Cipher.DECRYPT_MODE);
            packets.setLocalState(new KeyExchangeResult(encrypt, blockOut));
            packets.setRemoteState(new KeyExchangeResult(decrypt, blockIn));
            packets.setLocalKey(new HostCipherResult(registry.createMac(macOut,
                    derive(exchange, secret, hash, 'E', registry.getMacSize(macOut)))));
            packets.setRemoteKey(new HostCipherResult(registry.createMac(macIn,
                    derive(exchange, secret, hash, 'F', registry.getMacSize(macIn)))));
            packets.setLocalSecret(compressor(registry.createKey(compressionOut, AbstractCipher.MODE_ENCRYPT)));
            packets.setRemoteSecret(compressor(registry.createKey(compressionIn, AbstractCipher.MODE_DECRYPT)));
        }
    }

    /** The first of the client's names the server also knows (RFC 4253, 7.1). */
    private static String choose(NameList client, NameList server) throws ConnectFailedException {
        String[] ours = client.getNames();
        String[] theirs = server.getNames();
        for (int i = 0; i < ours.length; i++) {
            for (int j = 0; j < theirs.length; j++) {
                if (ours[i].equals(theirs[j])) {
                    return ours[i];
                }
            }
        }
        throw new ConnectFailedException(server.toString());
    }

    /** HASH(K || H || letter || session_id), extended by HASH(K || H || key so far) (RFC 4253, 7.2). */
    private byte[] derive(KeyExchange exchange, byte[] secret, byte[] hash, char letter, int length) {
        KeyDeriver deriver = exchange.createDeriver();
        deriver.update(secret);
        deriver.update(hash);
        deriver.update((byte) letter);
        deriver.update(sessionId);
        byte[] key = deriver.digest();
        while (key.length < length) {
            deriver.reset();
            deriver.update(secret);
            deriver.update(hash);
            deriver.update(key);
            byte[] more = deriver.digest();
            byte[] longer = new byte[key.length + more.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(more, 0, longer, key.length, more.length);
            key = longer;
        }
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }

    private static Compressor compressor(final AbstractCipher compression) {
        return new Compressor() {
            public void compress(byte[] data, int offset, int length, OutputStream target) throws IOException {
                target.write(compression.transformRange(data, offset, length));
            }
        };
    }
}
