package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest3 extends PendingMessage {

    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    private final long start;
    private final long size;
    private final byte[] prefix;
    private final byte[] suffix;

    public RangeRequest3(Session session, long start, long size, byte[] prefix, byte[] suffix) {
        super(session);
        this.start = start;
        Assert.greaterOrEqual(size, 0L, strings[3]);
        this.size = size;
        Assert.notNull(prefix);
        this.prefix = prefix;
        Assert.notNull(suffix);
        this.suffix = suffix;
    }

    public RangeRequest3(Session session, long start, long size, String prefix, String suffix) {
        this(session, start, size, StringTools.encode(prefix, strings[4]), StringTools.encode(suffix, strings[4]));
    }

    public long getStart() {
        return start;
    }

    public long getSize() {
        return size;
    }

    public byte[] getPrefix() {
        return prefix;
    }

    public byte[] getSuffix() {
        return suffix;
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        return strings[1]
               + id
               + strings[0] + start
               + strings[2] + size;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RangeRequestHandler) handler).handle(this);
    }

    private static final String[] strings = new String[] {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                                                          xorString(xorChars(""))};

    private static char[] xorChars(String s) {
        char[] enc = s.toCharArray();
        if (enc.length == 1)
            enc[0] ^= 0x33;
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorString(char[] enc) {
        int len = enc.length;
        for (int i = 0; i < len; i++)
            switch (i % 5) {
            case 0: // '\0'
                enc[i] ^= 0x0e;
                break;

            case 1: // '\001'
                enc[i] ^= 0x07;
                break;

            case 2: // '\002'
                enc[i] ^= 0x1b;
                break;

            case 3: // '\003'
                enc[i] ^= 0x1d;
                break;

            case 4: // '\004'
                enc[i] ^= 0x33;
                break;
            }

        return new String(enc).intern();
    }

}
