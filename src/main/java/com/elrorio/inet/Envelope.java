/*
 * Holds a payload, a signature and an attribute list, all required to be non-null. readFrom and
 * writeTo use the same order: payload bytes, signature bytes, then the attributes in the given
 * encoding. toString shows both byte arrays in hex around the attributes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Envelope {

    protected final byte[] payload;
    protected final byte[] signature;
    protected final ArgumentList attributes;

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };

    /**
     * These reads must stay in the same order as the writes in writeTo, or the fields land in the
     * wrong places.
     */
    public static Envelope readFrom(InputStream in, String encoding) throws IOException {
        Assert.notNull(in);
        byte[] payload = BinaryIo.readBytes(in);
        byte[] signature = BinaryIo.readBytes(in);
        ArgumentList attributes = ArgumentList.read(in, encoding);
        return new Envelope(payload, signature, attributes);
    }

    public Envelope(byte[] payload, byte[] signature, ArgumentList attributes) {
        // Each argument is checked before it is stored. The arrays are kept by reference, not
        // copied.
        Assert.notNull(payload); this.payload = payload;
        Assert.notNull(signature); this.signature = signature;
        Assert.notNull(attributes); this.attributes = attributes;
    }

    public byte[] getPayload() { return payload; }
    /**
     * Decodes the stored bytes again on every call; getPayload hands back the same array the
     * object holds.
     */
    public String decodePayload(String encoding) { return StringTools.decode(payload, encoding); }
    public byte[] getSignature() { return signature; }
    public ArgumentList getAttributes() { return attributes; }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        Assert.notNull(out);
        BinaryIo.writeBytes(payload, out);
        BinaryIo.writeBytes(signature, out);
        attributes.write(out, encoding);
    }

    @Override
    public String toString() {
        // The strings are used in reverse index order: 2 before the payload, 1 before the
        // signature, 0 before the attributes, then a closing brace.
        return strings[2] + HexFormat.formatData(payload) + strings[1] + HexFormat.formatData(signature) + strings[0] + attributes + '}';
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= 'I'; }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions, then interns the string.
     */
    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 50; break;
                case 1: c = 45; break;
                case 2: c = 122; break;
                case 3: c = 43; break;
                default: c = 73;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
