/*
 * Packet of type 16 carrying one non-null path string. readFrom rebuilds it from a stream by
 * reading an unsigned int length and then the path. writeTo writes the base packet fields and then
 * the path, and accept hands the packet to a visitor. FileProtocolSession.resolveName sends this
 * packet to ask for a name.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage extends Packet implements VisitablePacket {
    public static final int TYPE = 16;

    private final String path;
    private static final String strings = unscramble(toKeyChars(""));

    /**
     * The length is read first and set on the packet after the path-only constructor runs.
     */
    public static Packet readFrom(InputStream is, String charset) throws IOException {
        long length = UnsignedInt.readUnsignedIntValue(is);
        String path = BinaryIo.readString(is, charset);

        return new PathMessage(length, path);

    }

    private PathMessage(long length, String path) {
        this(path);
        setLength(length);
    }

    public PathMessage(String path) {
        super(TYPE);
        // A null path is rejected, so getPath, writeTo and toString never see null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream os, String charset) throws IOException {
        // Base fields go out before the path; readFrom likewise reads an unsigned int before the
        // path string.
        super.writeTo(os, charset);
        BinaryIo.writeString(path, charset, os);
    }

    /**
     * Double dispatch: the visitor's overload for PathMessage decides what to return.
     */
    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return strings + path;
    }

    /**
     * A one-char array is first XORed with the decoder's fifth key; other arrays pass through
     * unchanged.
     */
    private static char[] toKeyChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '*';
        }

        return arr;
    }

    /**
     * XORs each char in place with a key picked by i % 5 and interns the result.
     */
    private static String unscramble(char[] arr) {
        for (int i = 0, length = arr.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'o';
                    break;
                case 1:
                    key = '+';
                    break;
                case 2:
                    key = 'Y';
                    break;
                case 3:
                    key = 'i';
                    break;
                default:
                    key = '*';
            }
            arr[i] ^= key;
        }
        return new String(arr).intern();
    }
}
