/*
 * Packet of type 101 carrying one int code. readFrom reads an unsigned length and then the code,
 * recording the length through the private constructor. writeTo writes the superclass output
 * followed by the code. The code field is protected, so subclasses can read it directly.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReplyCodeMessage extends Packet {

    /**
     * Equals the 101 passed to super in the constructor.
     */
    public static final int typeCode = 101;
    protected final int code;

    private static final String[] strings = {
        unscramble(toKeyChars("")),
        unscramble(toKeyChars(""))
    };

    public static Packet readFrom(InputStream input, String charsetId) throws IOException {
        // Length first, then code; charsetId is not used.
        long length = UnsignedInt.readUnsignedIntValue(input);
        int code = UnsignedInt.readIntValue(input);

        return new ReplyCodeMessage(length, code);
    }

    private ReplyCodeMessage(long length, int code) {
        // Chains to the public constructor, so both creation paths set the type the same way.
        this(code);
        setLength(length);
    }

    public ReplyCodeMessage(int code) {
        super(101);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public void writeTo(OutputStream output, String charsetId) throws IOException {
        super.writeTo(output, charsetId);
        // Written with UnsignedInt.writeInt, the writer paired with the readIntValue call in
        // readFrom.
        UnsignedInt.writeInt(this.code, output);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // strings[1] leads, then strings[0] with the code.
        buffer.append(strings[1]);
        buffer.append(strings[0]).append(this.code);

        return buffer.toString();
    }

    // Applies the single-character key to one-character strings
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ '\r'));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String unscramble(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ keyShift(i)));
        }
        return new String(array).intern();
    }

    /**
     * Five-step cycle; for example, index 9 gives 9 % 5 = 4 and falls through to 13.
     */
    private static int keyShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 83;
            case 1:
                return 108;
            case 2:
                return 43;
            case 3:
                return 71;
        }
        return 13;
    }

}
