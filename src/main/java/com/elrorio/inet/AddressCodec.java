package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class AddressCodec {

    public static String toAddressString(Address anAddress) {
        byte[] bytes = anAddress.getAddressBytes();
        int port = anAddress.getPort();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(bytes[i] & 0xff)
                    .append(SEPARATOR);
        }
        buffer.append((port >> 8) & 0xff)
                .append(SEPARATOR)
                .append(port & 0xff);
        return buffer.toString();
    }

    public static Address fromAddressString(String anAddressString) {
        String[] parts = StringTools.split(anAddressString, SEPARATOR, false);
        Assert.areEqual(parts.length, PARTS_LENGTH, string);
        byte[] bytes = new byte[IP_LENGTH];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte)Integer.parseInt(parts[i]);
        int port = (Integer.parseInt(parts[IP_LENGTH]) << 8)
                | Integer.parseInt(parts[IP_LENGTH + 1]);
        return new Address(bytes, port);
    }

    private AddressCodec() {        
    }

    private static final String SEPARATOR = "";

    private static final int IP_LENGTH = 4;

    private static final int PARTS_LENGTH = 6;

    private final static String string = xorDecode(toXorChars(""));

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0x15;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x23; break;
                case 1 : key = 0xf; break;
                case 2 : key = 0x49; break;
                case 3 : key = 0x7c; break;
                default: key = 0x15;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }
}
