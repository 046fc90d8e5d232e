/*
 * Abstract pending message for a session that carries an offset, a required byte payload and a
 * reply flag. Its fields are fixed at construction. getName and getParametersString describe the
 * request by combining the static label table with these values.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class ByteStreamRequest extends PendingMessage {

    /**
     * Built once at class load by passing each entry through decodeChars and then decodeString.
     * Index 0 is the second argument to StringTools.decode, index 5 is the name, and the rest are
     * labels.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private final long offset;

    private final byte[] payload;

    private final boolean wantReply;



    /**
     * @param session the session of the request.
     * @param offset the offset value.
     * @param payload the bytes carried by the request.
     * @param wantReply the reply flag.
     */
    protected ByteStreamRequest(Session session, long offset, byte[] payload, boolean wantReply) {
        super(session);

        this.offset = offset;

        // A null payload fails the assertion. The array reference is stored as given, so
        // getPayload returns the caller's array.
        Assert.notNull(payload);
        this.payload = payload;

        this.wantReply = wantReply;

    }

    public long getOffset() {
        return offset;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadString() {
        return StringTools.decode(payload, strings[0]);
    }

    public boolean isWantReply() {
        return wantReply;
    }


    public String getName() {
        return strings[5];
    }

    /**
     * Pieces are joined in this order: strings[1], the inherited id, strings[3], offset,
     * strings[4], payload text, strings[2], wantReply.
     */
    public String getParametersString() {
        return
                strings[1] +
                        id +
                        strings[3] +
                        offset +
                        strings[4] +
                        getPayloadString() +
                        strings[2] +
                        wantReply;
    }

    /**
     * Only a one-character input is XORed here, with 0x1d, before decodeString applies its own
     * key. Longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) chars[0] ^= 0x1d;

        return chars;
    }

    /**
     * XORs each character with a key chosen by its position mod 5, cycling 97, 12, 37, 69, 29.
     * Example: index 7 gives 7 % 5 = 2, so key 37. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
