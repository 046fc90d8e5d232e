package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathItem extends Packet implements Request {
    public static final int TYPE_CODE = 17;

    public static Packet readFrom(InputStream in, String textEncoding) throws IOException {
        long length = UnsignedInt.readUnsignedIntValue(in);
        Packet packet = new PathItem(BinaryIo.readString(in, textEncoding));
        packet.setLength(length);
        return packet;
    }

    private final String path;

    public PathItem(String path) {
        super(TYPE_CODE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String textEncoding) throws IOException {
        super.writeTo(out, textEncoding);
        BinaryIo.writeString(path, textEncoding, out);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    private static final String text;

    static {
        String pid;

        pid = "";

        text = unscramble(toKeyChars(pid));
    }

    @Override
    public String toString() {
        return text + path;
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Q';
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String unscramble(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = '"';
                    break;
                case 1:
                    c = '\r';
                    break;
                case 2:
                    c = '\u0003';
                    break;
                case 3:
                    c = '\u007F';
                    break;
                default:
                    c = 'Q';
                    break;
            }
            s[i] ^= c;
        }
        return new String(s).intern();
    }
}
