/*
 * Holds one SSH key-exchange init message with message number 20. Its fields are a 16-byte cookie,
 * ten name lists, a boolean and a reserved 32-bit value, read and written in that order. A packet
 * is either built locally by the no-argument constructor, which picks a random cookie and relies
 * on setters such as AlgorithmRegistry.buildKexInit to fill the lists, or parsed from received
 * bytes, which are also cached. writeTo emits either those cached bytes or the fields in the same
 * order the byte constructor reads them. Every setter except setReserved rejects null.
 */
package com.elrorio.inet;

import com.elrorio.inet.security.BooleanReader;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * Represents a SSH_MSG_KEXINIT packet.
 */
public class KexInitPacket extends ByteRecordBase implements Visitable2 {

    public static final int messageId = 20;
    private static final int cookieLength = 16;
    private byte[] cookie;
    private NameList kexAlgorithms;
    private NameList serverHostKeyAlgorithms;
    private NameList clientServerEncryptionAlgorithms;
    private NameList serverClientEncryptionAlgorithms;
    private NameList clientServerMacAlgorithms;
    private NameList serverClientMacAlgorithms;
    private NameList clientServerCompressionAlgorithms;
    private NameList serverClientCompressionAlgorithms;
    private NameList clientServerLanguages;
    private NameList serverClientLanguages;
    private BooleanValue firstKexPacketFollows;
    private long reserved;
    /**
     * readFrom puts the message number at index 0, so this cache holds the whole message, id
     * included.
     */
    private byte[] rawBytes = null;    // If non-null packet was read, raw bytes cached here.
    public static boolean tracing = false;

    private static final String[] strings = new String[14];

    /**
     * The body length is taken from available(), so the stream must expose the entire remaining
     * body as available, as a ByteArrayInputStream does.
     */
    public static KexInitPacket readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        byte[] content = new byte[inputStream.available() + 1];
        content[0] = messageId;
        // Fills every slot after the id byte, from offset 1 to the end of the buffer.
        BooleanReader.readFully(content, 1, content.length - 1, inputStream);
        return new KexInitPacket(content);
    }

    /**
     * The ten lists stay null here, so all of them must be set before writeTo is called.
     */
    public KexInitPacket() {
        super(messageId);
        cookie = new byte[cookieLength];
        // A new SecureRandom per packet supplies the 16 random cookie bytes.
        new SecureRandom().nextBytes(cookie);
        firstKexPacketFollows = BooleanValue.FALSE;
        reserved = 0L;
    }

    /**
     * Fields are read in wire order, so this sequence must stay aligned with writeTo.
     */
    public KexInitPacket(byte[] content) throws IOException {
        super(messageId);
        boolean tracing = KexInitPacket.tracing;
        rawBytes = content;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
        // Consumes the leading message-number field that readFrom placed at content[0]; its result
        // is not kept or compared with messageId.
        BooleanCodec.read(inputStream);
        // Reads exactly 16 bytes, which setCookie then checks again.
        setCookie(BooleanReader.readBytes(cookieLength, inputStream));
        setKexAlgorithms(NameList.readList(inputStream));
        setServerHostKeyAlgorithms(NameList.readList(inputStream));
        setClientServerEncryptionAlgorithms(NameList.readList(inputStream));
        setServerClientEncryptionAlgorithms(NameList.readList(inputStream));
        setClientServerMacAlgorithms(NameList.readList(inputStream));
        setServerClientMacAlgorithms(NameList.readList(inputStream));
        setClientServerCompressionAlgorithms(NameList.readList(inputStream));
        setServerClientCompressionAlgorithms(NameList.readList(inputStream));
        setClientServerLnguages(NameList.readList(inputStream));
        setServerClientLanguages(NameList.readList(inputStream));
        setFirstKexPacketFollows(BooleanValue.valueOf(inputStream));
        setReserved(UnsignedInt.readUnsignedIntValue(inputStream));
        if (AbstractEvent.counter != 0) {
            KexInitPacket.tracing = !tracing;
        }
    }

    public byte[] getCookie() {
        return cookie;
    }

    /**
     * Keeps the caller's array itself, and any length other than 16 is rejected.
     */
    public void setCookie(byte[] cookie) {
        Assert.notNull(cookie);
        Assert.isTrue(cookie.length == cookieLength, strings[13] + cookie.length);
        this.cookie = cookie;
    }

    public NameList getKexAlgorithms() {
        return kexAlgorithms;
    }

    public void setKexAlgorithms(NameList kexAlgorithms) {
        Assert.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
    }

    public NameList getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(NameList serverHostKeyAlgorithms) {
        Assert.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
    }

    public NameList getClientServerEncryptionAlgorithms() {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(NameList clientServerEncryptionAlgorithms) {
        Assert.notNull(clientServerEncryptionAlgorithms);
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
    }

    public NameList getServerClientEncryptionAlgorithms() {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(NameList serverClientEncryptionAlgorithms) {
        Assert.notNull(serverClientEncryptionAlgorithms);
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
    }

    public NameList getClientServerMacAlgorithms() {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(NameList clientServerMacAlgorithms) {
        Assert.notNull(clientServerMacAlgorithms);
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
    }

    public NameList getServerClientMacAlgorithms() {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(NameList serverClientMacAlgorithms) {
        Assert.notNull(serverClientMacAlgorithms);
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
    }

    public NameList getClientServerCompressionAlgorithms() {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(NameList clientServerCompressionAlgorithms) {
        Assert.notNull(clientServerCompressionAlgorithms);
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
    }

    public NameList getServerClientCompressionAlgorithms() {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(NameList serverClientCompressionAlgorithms) {
        Assert.notNull(serverClientCompressionAlgorithms);
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
    }

    public NameList getClientServerLnguages() {
        return clientServerLanguages;
    }

    public void setClientServerLnguages(NameList clientServerLanguages) {
        Assert.notNull(clientServerLanguages);
        this.clientServerLanguages = clientServerLanguages;
    }

    public NameList getServerClientLanguages() {
        return serverClientLanguages;
    }

    public void setServerClientLanguages(NameList serverClientLanguages) {
        Assert.notNull(serverClientLanguages);
        this.serverClientLanguages = serverClientLanguages;
    }

    public BooleanValue getFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    public void setFirstKexPacketFollows(BooleanValue firstKexPacketFollows) {
        Assert.notNull(firstKexPacketFollows);
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    public long getReserved() {
        return reserved;
    }

    /**
     * No range check is done here; the value is only handed to UnsignedInt.writeUnsignedIntChecked
     * when the packet is written.
     */
    public void setReserved(long reserved) {
        this.reserved = reserved;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // On the cached path, a parsed packet writes its original bytes verbatim, so setter
        // changes made after parsing do not show up there.
        if (rawBytes != null) {
            outputStream.write(rawBytes);
            if (!tracing) {
                return;
            }
        }
        // The base class writes the message header first, then the fields follow in the order the
        // byte constructor reads them.
        super.writeTo(outputStream);
        outputStream.write(cookie);
        kexAlgorithms.write(outputStream);
        serverHostKeyAlgorithms.write(outputStream);
        clientServerEncryptionAlgorithms.write(outputStream);
        serverClientEncryptionAlgorithms.write(outputStream);
        clientServerMacAlgorithms.write(outputStream);
        serverClientMacAlgorithms.write(outputStream);
        clientServerCompressionAlgorithms.write(outputStream);
        serverClientCompressionAlgorithms.write(outputStream);
        clientServerLanguages.write(outputStream);
        serverClientLanguages.write(outputStream);
        firstKexPacketFollows.write(outputStream);
        UnsignedInt.writeUnsignedIntChecked(reserved, outputStream);
    }

    /**
     * Double dispatch: the visitor's visit overload for KexInitPacket decides the result.
     */
    public boolean accept(BooleanVisitor visitor) {
        return visitor.visit(this);
    }

    /**
     * Returns the packet and its fields as text.
     */
    @Override
    public String toString() {
        boolean tracing = KexInitPacket.tracing;
        // Labels come from the strings table, each followed by a field; lists that are still null
        // print as "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[3]);
        buffer.append(strings[6]).append(kexAlgorithms);
        buffer.append(strings[10]).append(serverHostKeyAlgorithms);
        buffer.append(strings[5]).append(clientServerEncryptionAlgorithms);
        buffer.append(strings[2]).append(serverClientEncryptionAlgorithms);
        buffer.append(strings[1]).append(clientServerMacAlgorithms);
        buffer.append(strings[9]).append(serverClientMacAlgorithms);
        buffer.append(strings[12]).append(clientServerCompressionAlgorithms);
        buffer.append(strings[11]).append(serverClientCompressionAlgorithms);
        buffer.append(strings[8]).append(clientServerLanguages);
        buffer.append(strings[7]).append(serverClientLanguages);
        buffer.append(strings[4]).append(firstKexPacketFollows);
        buffer.append(strings[0]).append(reserved);
        String result = buffer.toString();
        if (tracing) {
            AbstractEvent.counter = (AbstractEvent.counter + 1);
        }
        return result;
    }

    /**
     * Only a single-character input is pre-XORed with 0x8 before xorDecode.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x8;
        }
        return chars;
    }

    /**
     * Same five-step XOR cycle as in AlgorithmRegistry, but with this class's own keys; the result
     * is interned.
     */
    private static String xorDecode(char[] array) {
        for (int i = 0, n = array.length; i < n; i++) {
            char decoded;
            char c = array[i];
            switch (i % 5) {
                case 0:
                    decoded = (char) (c ^ 0x78);
                    break;
                case 1:
                    decoded = (char) (c ^ 0x6c);
                    break;
                case 2:
                    decoded = (char) (c ^ 0x71);
                    break;
                case 3:
                    decoded = (char) (c ^ 0xa);
                    break;
                default:
                    decoded = (char) (c ^ 0x8);
                    break;
            }
            array[i] = decoded;
        }
        return new String(array).intern();
    }

    static {
        // Indexes 0 to 13 must match the uses in toString and setCookie.
        strings[0] = xorDecode(xorChars(""));
        strings[1] = xorDecode(xorChars(""));
        strings[2] = xorDecode(xorChars(""));
        strings[3] = xorDecode(xorChars(""));
        strings[4] = xorDecode(xorChars(""));
        strings[5] = xorDecode(xorChars(""));
        strings[6] = xorDecode(xorChars(""));
        strings[7] = xorDecode(xorChars(""));
        strings[8] = xorDecode(xorChars(""));
        strings[9] = xorDecode(xorChars(""));
        strings[10] = xorDecode(xorChars(""));
        strings[11] = xorDecode(xorChars(""));
        strings[12] = xorDecode(xorChars(""));
        strings[13] = xorDecode(xorChars(""));
    }
}
