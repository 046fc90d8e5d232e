/*
 * A record with type code 2 whose payload is a single byte array. It is read from an InputStream
 * or a DataSource2, written to either kind of output after the base class has written the type
 * code, and visited by a BooleanVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.expect.DataSource2;
import com.elrorio.inet.expect.DataWriter2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteRecord extends ByteRecordBase implements Visitable2 {
    public static final int TYPE_CODE = 2;

    private final byte[] data;

    /**
     * Any exception during the read, including a stream that ends early, yields a record with an
     * empty payload instead of being thrown. From the return value alone, a failed read therefore
     * looks the same as a zero-length payload.
     */
    public static ByteRecord readFrom(InputStream input) {
        try {
            byte[] payload = BinaryIo.readBytes(input);

            return new ByteRecord(payload);
        } catch (Exception e) {
            return new ByteRecord(new byte[0]);
        }
    }

    /**
     * Unlike the InputStream overload, a read failure here propagates as IOException, and a null
     * source is rejected before anything is read.
     */
    public static ByteRecordBase readFrom(DataSource2 input) throws IOException {
        Assert.notNull(input);

        byte[] payload = input.readBytes();

        return new ByteRecord(payload);
    }

    public ByteRecord(byte[] data) {
        super(TYPE_CODE);

        Assert.notNull(data);

        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        // super.writeTo runs first, so the type code comes before the payload bytes in the output.
        super.writeTo(output);

        BinaryIo.writeBytes(data, output);
    }

    @Override
    public void writeTo(DataWriter2 output) throws IOException {
        super.writeTo(output);

        output.writeBytes(data);
    }

    public boolean accept(BooleanVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return label;
    }

    private static final String label = unscramble(toKeyChars(""));

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 81;
        }

        return keyChars;
    }

    /**
     * Each char is XORed in place with one of five constants picked by its index modulo 5.
     * toKeyChars first XORs a one-char input with the constant used by the default branch.
     */
    private static String unscramble(char[] mask) {
        int i = 0;
        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 20;
                    break;
                case 1:
                    mask[i] ^= 64;
                    break;
                case 2:
                    mask[i] ^= 91;
                    break;
                case 3:
                    mask[i] ^= 40;
                    break;
                default:
                    mask[i] ^= 81;
            }
        }
        return (new String(mask)).intern();
    }
}
