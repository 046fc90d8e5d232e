/*
 * Command for a session that carries a byte payload, an int flag set and a required
 * FileAttributes. The text constructor encodes its string with strings[1] and draws the command
 * code from nextId. The flag tests treat some bits as dependent: 16 and 32 count only with 8 set,
 * and 4 counts only with 2 set. getName, getParametersString and accept provide the name, readable
 * parameters and handler dispatch.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class FileDataRequest extends ByteCommandBase {
    public static final int FLAG_1 = 0x1;
    public static final int FLAG_2 = 0x2;
    public static final int FLAG_4 = 0x4;
    public static final int FLAG_8 = 0x8;
    public static final int FLAG_16 = 0x10;
    public static final int FLAG_32 = 0x20;


    /**
     * Entry 0 is the name, entry 1 is the encoding argument for StringTools, and the rest are
     * labels in getParametersString.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /** The data this request contains. */
    private final byte[] data;
    /** The flags this command contains. */
    private final int flags;
    /** The information about this file. */
    private final FileAttributes info;


    public FileDataRequest(Session session,
                           long commandCode,
                           byte[] data,
                           int flags,
                           FileAttributes info) {
        super(session, commandCode);

        // Data and info must be non-null; flags are stored unchecked, so any bit pattern is
        // accepted.
        Assert.notNull(data);
        this.data = data;
        this.flags = flags;

        Assert.notNull(info);
        this.info = info;
    }

    /**
     * The string is encoded with the same strings[1] argument that getDataString uses to decode
     * it.
     */
    public FileDataRequest(Session session, String data, int flags, FileAttributes info) {
        this(session, nextId(session), StringTools.encode(data, strings[1]), flags, info);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns the string representation of the wrapped buffer.
     * @return the string representation of the wrapped buffer.
     */
    public String getDataString() {
        return StringTools.decode(data, strings[1]);
    }

    /**
     * Returns the data field's flags.
     * @return the flags of the data field.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Returns the file info.
     * @return the file info.
     */
    public FileAttributes getInfo() {
        return info;
    }

    public boolean isFlag8Set() {
        return (flags & FLAG_8) != 0;
    }

    /**
     * Bit 16 is reported only when bit 8 is also set. Example: flags 0x10 gives false and 0x18
     * gives true; isFlag32Set follows the same rule.
     */
    public boolean isFlag16Set() {
        return isFlag8Set() && (flags & FLAG_16) != 0;
    }

    public boolean isFlag32Set() {
        return isFlag8Set() && (flags & FLAG_32) != 0;
    }

    public boolean isFlag1Set() {
        return (flags & FLAG_1) != 0;
    }

    public boolean isFlag2Set() {
        return (flags & FLAG_2) != 0;
    }

    /**
     * Bit 4 is reported only alongside bit 2. Example: flags 0x14 gives false because 0x2 is
     * clear.
     */
    public boolean isFlag4Set() {
        return isFlag2Set() && (flags & FLAG_4) != 0;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Flags are printed in binary, so 0x14 appears as 10100. The trailing empty string keeps the
     * expression a String concatenation.
     */
    public String getParametersString() {
        return strings[3] +
                id +
                strings[4] +
                getDataString() +
                strings[2] +
                Integer.toBinaryString(flags) +
                strings[5] +
                info +
                "";
    }

    /**
     * The handler must be a FileDataRequestHandler, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((FileDataRequestHandler) handler).handleRequest(this);
    }

    /**
     * Only a one-character input is XORed here, with 0x6a.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) chars[0] ^= 0x6a;

        return chars;
    }

    /**
     * The key is picked by position mod 5 from 20, 20, 26, 79 and 106. Example: index 3 uses 79.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
