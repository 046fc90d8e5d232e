package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

public final class NamedDataRequest extends AbstractTripleEvent {

    private final byte[] nameBytes;
    private final byte[] dataBytes;
    private final byte[] extraBytes;

    public NamedDataRequest(Session session, byte[] paramBytes1, byte[] paramBytes2, byte[] nameBytes, byte[] dataBytes,
                            byte[] extraBytes) {
        super(session, paramBytes1, paramBytes2, NAME_BYTES);
        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;
        Assert.notNull(dataBytes);
        this.dataBytes = dataBytes;
        this.extraBytes = extraBytes;
    }

    public NamedDataRequest(Session session, String paramString1, String paramString2, String name, byte[] dataBytes,
                            byte[] extraBytes) {
        this(session, StringTools.encode(paramString1, strings[0]), StringTools.encode(paramString2, strings[0]), StringTools.encode(name, strings[0]),
             dataBytes, extraBytes);
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public String getName3() {
        return StringTools.decode(nameBytes, strings[0]);
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public byte[] getExtraBytes() {
        return extraBytes;
    }

    @Override
    public String getParametersString() {
        return super.getParametersString()
               + strings[3] + getName3()
               + strings[1] + HexFormat.formatData(dataBytes)
               + (extraBytes != null ? strings[2] + HexFormat.formatData(extraBytes) : "");
    }

    public static final String NAME = xorString(xorChars(""));
    private static final String[] strings = new String[] {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                                                          xorString(xorChars(""))};
    public static final byte[] NAME_BYTES = StringTools.encode(NAME, strings[0]);

    private static char[] xorChars(String s) {
        char[] enc = s.toCharArray();
        if (enc.length == 1)
            enc[0] ^= 0xc;
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorString(char[] enc) {
        int len = enc.length;
        for (int i = 0; i < len; i++)
            switch (i % 5) {
            case 0: // '\0'
                enc[i] ^= 0x28;
                break;

            case 1: // '\001'
                enc[i] ^= 0x1d;
                break;

            case 2: // '\002'
                enc[i] ^= 0x16;
                break;

            case 3: // '\003'
                enc[i] ^= 0x67;
                break;

            case 4: // '\004'
                enc[i] ^= 0xc;
                break;
            }

        return new String(enc).intern();
    }

}
