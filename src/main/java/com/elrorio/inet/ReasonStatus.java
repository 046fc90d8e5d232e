/*
 * Describes a record of type 1 with an unsigned reason code, a description and a language tag, and
 * gives two parallel serializations. The raw-stream path uses UnsignedInt and BinaryIo, with
 * strings[1] as the description charset and strings[0] as the tag charset. The
 * DataSource2/DataWriter2 path uses their unsigned-int and string calls. Both readFrom methods
 * start at the reason code, so whatever super.writeTo emits must be consumed by the caller before
 * reading. accept returns the BooleanVisitor's answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.expect.DataSource2;
import com.elrorio.inet.expect.DataWriter2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReasonStatus extends ByteRecordBase implements Visitable2 {

    public static final int typeId = 1;
    private final long reasonCode;
    private final String description;
    private final String languageTag;

    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
    };

    public static ReasonStatus readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // Read order is code, description, tag, matching the order writeTo uses for the raw
        // stream.
        int reasonCode = UnsignedInt.readIntValue(in);
        String description = new String(BinaryIo.readBytes(in), strings[1]);
        String languageTag = new String(BinaryIo.readBytes(in), strings[0]);
        return new ReasonStatus(reasonCode, description, languageTag);
    }

    /**
     * Declared to return ByteRecordBase, so callers cast to ReasonStatus to reach the getters.
     */
    public static ByteRecordBase readFrom(DataSource2 in) throws IOException {
        Assert.notNull(in);

        long reasonCode = in.readUnsignedInt();
        String description = in.readString();
        String languageTag = in.readString();
        return new ReasonStatus(reasonCode, description, languageTag);
    }

    public ReasonStatus(long reasonCode, String description, String languageTag) {
        // typeId 1 goes to the base record; description and tag must be non-null, and the code is
        // not range-checked here.
        super(typeId);
        Assert.notNull(description);
        Assert.notNull(languageTag);

        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The base part is written first, giving a layout of base part, code, description, tag.
        super.writeTo(out);
        UnsignedInt.writeUnsignedIntChecked(reasonCode, out);
        BinaryIo.writeBytes(description.getBytes(strings[1]), out);
        BinaryIo.writeBytes(languageTag.getBytes(strings[0]), out);
    }

    @Override
    public void writeTo(DataWriter2 out) throws IOException {
        // Same field order as the raw-stream writeTo, so the DataSource2 readFrom reads it back.
        super.writeTo(out);
        out.writeUnsignedInt(reasonCode);
        out.writeString(description);
        out.writeString(languageTag);
    }

    public boolean accept(final BooleanVisitor handler) {
        return handler.visit(this);
    }

    @Override
    public String toString() {
        // Joins fixed labels with the fields: strings[2], then strings[5] and the code, strings[3]
        // and the description, strings[4] and the tag.
        StringBuffer buf = new StringBuffer();
        buf.append(strings[2]);
        buf.append(strings[5]).append(reasonCode);
        buf.append(strings[3]).append(description);
        buf.append(strings[4]).append(languageTag).append("");
        return buf.toString();
    }

    /**
     * A single-char input is XORed with 0x23 first; other lengths pass unchanged.
     */
    private static char[] xorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x23);
        }
        return chars;
    }

    /**
     * Keys 47, 7, 98, 42, 35 are applied in place by index mod 5, and the result is interned.
     */
    private static String xorDecode(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 47;
                    break;
                case 1:
                    x = 7;
                    break;
                case 2:
                    x = 98;
                    break;
                case 3:
                    x = 42;
                    break;
                default:
                    x = 35;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
