/*
 * Carries a session message made of a secure flag, a payload byte array and an extra byte array,
 * all fixed at construction. The arrays are exposed both raw and as text through
 * StringTools.decode with the first string-table entry. getParametersString joins the session, the
 * flag and both texts between further table entries. accept passes the packet to the handler's
 * onByteMessage, so any handler given to it must be a MessageVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

final public class ByteArrayPacket extends PendingMessage {
    private final boolean secure;
    private final byte[] payload;
    private final byte[] extra;

    /**
     * Built once at class load by passing each literal through toXorChars and then xorDecode.
     * Index 0 is the decoding argument for both texts, index 1 is the name, and indexes 2 to 5 are
     * the pieces placed between values by getParametersString.
     */
    private static final String[] strings =
        new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
        };

    public ByteArrayPacket(Session session, boolean secure, byte[] payload, byte[] extra) {
        super(session);

        this.secure = secure;
        Assert.notNull(payload);
        this.payload = payload;
        Assert.notNull(extra);
        this.extra = extra;
    }

    public boolean isSecure() {
        return (secure);
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this packet.
     */
    public byte[] getPayload() {
        return (payload);
    }

    public String getPayloadString() {
        return (StringTools.decode(payload, strings[0]));
    }

    public byte[] getExtra() {
        return (extra);
    }

    public String getExtraString() {
        return (StringTools.decode(extra, strings[0]));
    }

    @Override
    public String getName() {
        return (strings[1]);
    }

    @Override
    public String getParametersString() {
        return (strings[4] + session + strings[2] + secure + strings[5] + getPayloadString() + strings[3] + getExtraString());
    }

    @Override
    protected void accept(EventHandler handler) {
        ((MessageVisitor)handler).onByteMessage(this);
    }

    // Decodes the obfuscated string table.
    private static char[] toXorChars(String string) {
        char[] chars;

        chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 98;
        }

        return (chars);
    }
    /**
     * XORs each char in place with a key picked by index modulo 5, so index 7 uses 58, and interns
     * the resulting String.
     */
    private static String xorDecode(char[] encrypted) {
        char chars[];
        int localLength, i;
        char key;

        chars = encrypted;
        for (i = 0, localLength = chars.length; i < localLength; i++) {
            switch(i % 5) {
                case 0: key = 116; break;
                case 1: key = 51;  break;
                case 2: key = 58;  break;
                case 3: key = 95;  break;
                default: key = 98;
            }
            chars[i] ^= key;
        }

        return (new String(chars).intern());
    }
}
