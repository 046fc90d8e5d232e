package com.elrorio.inet;

import com.elrorio.inet.security.BooleanReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanValue {

    public static final int TYPE_CODE = 1;


    public static boolean readValue(InputStream in) throws IOException {
        return BooleanCodec.read(in) != 0;
    }


    public static void writeValue(boolean value, OutputStream out) throws IOException {
        BooleanCodec.write(value ? 1 : 0, out);
    }


    public static boolean readChecked(InputStream in) throws IOException {
        Assert.notNull(in);
        return BooleanReader.read(in) != 0;
    }


    public static BooleanValue valueOf(InputStream in) throws IOException {
        return readChecked(in) ? TRUE : FALSE;
    }


    public static void writeChecked(boolean value, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write(value ? 1 : 0);
    }


    public static final BooleanValue TRUE = new BooleanValue(true);
    public static final BooleanValue FALSE = new BooleanValue(false);


    private final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    private static final String[] labels = {fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars(""))};

    @Override
    public String toString() {
        return value ? labels[1] : labels[0];
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof BooleanValue)) {
            return false;
        }
        BooleanValue other = (BooleanValue) that;
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return value ? 1 : 0;
    }

    public void write(OutputStream out) throws IOException {
        writeChecked(value, out);
    }


    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String fromKeyedChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 109;
                break;

            case 1:
                result = 77;
                break;

            case 2:
                result = 32;
                break;

            case 3:
                result = 1;
                break;

            default:
                result = 43;
                break;
        }
        return result;
    }
}
