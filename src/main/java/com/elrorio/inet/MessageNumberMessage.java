/*
 * Record of type 3 carrying one message number, read and written as an unsigned int and held in a
 * long. There are two read paths and two write paths: one pair on plain streams through
 * UnsignedInt and one pair on DataSource2 and DataWriter2. Both write paths emit the superclass
 * output before the number. toString puts one decoded constant in front of the number.
 */
package com.elrorio.inet;

import com.elrorio.inet.expect.DataSource2;
import com.elrorio.inet.expect.DataWriter2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageNumberMessage extends ByteRecordBase {

    public static final int typeCode3 = 3;
    /**
     * Held in a long so that unsigned values above Integer.MAX_VALUE keep their value.
     */
    private final long messageNo;

    /**
     * A single constant decoded once at class load, used only by toString.
     */
    private static final String prefix = xorDecode(xorChars(""));

    public static MessageNumberMessage readFrom(InputStream input) throws IOException {
        Assert.notNull(input);

        long messageNo = UnsignedInt.readUnsignedIntValue(input);
        return new MessageNumberMessage(messageNo);
    }

    public static ByteRecordBase readFrom(DataSource2 dataInput) throws IOException {
        Assert.notNull(dataInput);

        // Reads the same field as the stream overload; the two differ only in the source type and
        // the declared return type.
        long messageNo = dataInput.readUnsignedInt();
        return new MessageNumberMessage(messageNo);
    }

    public MessageNumberMessage(long messageNo) {
        super(3);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return this.messageNo;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);

        // The stream path uses UnsignedInt.writeUnsignedIntChecked, while the DataWriter2 path
        // below calls writeUnsignedInt.
        UnsignedInt.writeUnsignedIntChecked(this.messageNo, output);
    }

    @Override
    public void writeTo(DataWriter2 dataOutput) throws IOException {
        super.writeTo(dataOutput);

        dataOutput.writeUnsignedInt(this.messageNo);
    }

    @Override
    public String toString() {
        return prefix + this.messageNo;
    }

    // Applies the single-character key to one-character strings
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x10));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String xorDecode(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ xorKey(i)));
        }
        return new String(array).intern();
    }

    /**
     * Five-step cycle; for example, index 1 uses 61, and index 4 falls through to 16.
     */
    private static int xorKey(int idx) {
        switch (idx % 5) {
            case 0:
                return 68;
            case 1:
                return 61;
            case 2:
                return 9;
            case 3:
                return 71;
        }
        return 16;
    }
}
