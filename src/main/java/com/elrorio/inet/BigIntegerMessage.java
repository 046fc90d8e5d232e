package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Message carrying a single BigInteger value.
 */
public class BigIntegerMessage extends ByteRecordBase {

    public static final int TYPE_ID = 30;
    private static final String label = xorDecode(xorChars(""));

    /**
     * Read message from input stream.
     *
     * @param stream stream to read from
     * @return read message
     * @throws java.io.IOException upon I/O error
     */
    public static BigIntegerMessage readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);

        BigInteger e = BinaryIo.readBigInteger(stream);
        return new BigIntegerMessage(e);
    }

    private final BigInteger value;

    public BigIntegerMessage(BigInteger e) {
        super(TYPE_ID);
        Assert.notNull(e);

        this.value = e;
    }

    public BigInteger getE() {
        return value;
    }

    /**
     * Writes fields of current message to specified stream.
     *
     * @param stream output stream
     * @throws java.io.IOException if any I/O error occurs.
     */
    @Override
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        BinaryIo.writeBigInteger(value, stream);
    }

    /**
     * String representation of this object.
     *
     * @return string representation of this object
     */
    @Override
    public String toString() {
        return label + value;
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 127;
        return chars;
    }

    private static String xorDecode(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 47;
                    break;
                case 1:
                    decrypted[i] ^= 0xb;
                    break;
                case 2:
                    decrypted[i] ^= 0x1d;
                    break;
                case 3:
                    decrypted[i] ^= 0x22;
                    break;
                default:
                    decrypted[i] ^= 0x7f;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
