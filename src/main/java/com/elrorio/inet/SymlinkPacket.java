/*
 * Represents a packet of type 20 that holds a link path and a target path, both non-null strings.
 * readFrom reads a length as an unsigned int, then the link path and the target path in the given
 * encoding, and records the length on the new packet. writeTo writes the superclass part and then
 * the two strings in the same order that readFrom reads them. accept works only with a visitor
 * that is a PacketTransformer and returns whatever that transformer makes of this packet.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SymlinkPacket extends Packet implements VisitablePacket {
    public static final int PACKET_TYPE = 20;

    private final String linkPath;
    private final String targetPath;

    private static final String[] encoded = new String[]{decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};

    /**
     * The stream must start at the length field, since nothing before it is read here; the stored
     * length is not compared with the bytes the two strings actually take.
     */
    public static Packet readFrom(InputStream is, String encoding) throws IOException {
        long length = UnsignedInt.readUnsignedIntValue(is);
        String linkPath = BinaryIo.readString(is, encoding);
        String targetPath = BinaryIo.readString(is, encoding);
        Packet packet = new SymlinkPacket(linkPath, targetPath);
        packet.setLength(length);
        return packet;
    }

    /**
     * This constructor does not call setLength; only readFrom records a length on the packet.
     */
    public SymlinkPacket(String linkPath, String targetPath) {
        super(PACKET_TYPE);
        Assert.notNull(linkPath);
        Assert.notNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        // The link path must be written before the target path to match readFrom; swapping them
        // would exchange the two fields on the reading side.
        BinaryIo.writeString(linkPath, encoding, os);
        BinaryIo.writeString(targetPath, encoding, os);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        // A visitor that is not a PacketTransformer makes this cast throw ClassCastException.
        return (((PacketTransformer) visitor)).transform(this);
    }

    @Override
    public String toString() {
        int count = CallCounter.count;
        StringBuffer buffer = new StringBuffer();
        // Prefix constant 0 opens the text, constant 2 goes before the link path, and constant 1
        // goes before the target path.
        buffer.append(encoded[0]);
        buffer.
                append(encoded[2]).append(linkPath);
        buffer.
                append(encoded[1]).append(targetPath);
        String result = buffer.toString();
        if (AbstractEvent.flag != 0) {
            count++;
            CallCounter.count = count;
        }
        return result;
    }

    /**
     * Only a one-character array is XORed with '|' here; every other length passes unchanged to
     * decodeString, which applies its five-character repeating key.
     */
    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= '|';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "\bUq[|".charAt(_i % 5);
        }
        return new String(code).intern();
    }



}
