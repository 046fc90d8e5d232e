/*
 * Record with type code 6 that carries one service name. It can be read and written through a raw
 * stream or through the DataSource2 and DataWriter2 pair. The stream form encodes the name as
 * bytes in the charset held in strings[0], while the other form leaves string encoding to the
 * reader and writer. Both readers turn an IOException into an empty name instead of passing it on.
 */
package com.elrorio.inet;

import com.elrorio.inet.expect.DataSource2;
import com.elrorio.inet.expect.DataWriter2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceName extends ByteRecordBase {
    public static final int TYPE_CODE = 6;

    /**
     * A read failure gives a ServiceName with name "" rather than an error, so callers cannot tell
     * a failed read from an empty name. This includes an unsupported charset name, since that
     * exception is an IOException.
     */
    public static ServiceName readFrom(InputStream in) {
        Assert.notNull(in);
        String name;
        try {
            name = new String(BinaryIo.readBytes(in), strings[0]);
        } catch (IOException ex) {
            name = "";
        }
        return new ServiceName(name);
    }

    /**
     * Declared to return ByteRecordBase, though the object it builds is a ServiceName. The same
     * empty-name fallback applies when the read fails.
     */
    public static ByteRecordBase readFrom(DataSource2 source) {
        Assert.notNull(source);
        String name;
        try {
            name = source.readString();
        } catch (IOException ex) {
            name = "";
        }
        return new ServiceName(name);
    }

    private final String serviceName;

    public ServiceName(String serviceName) {
        super(TYPE_CODE);
        // Null is rejected, but an empty name is allowed, which the readers need for their
        // fallback.
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The superclass part is written first, then the name bytes in the same charset that
     * readFrom(InputStream) decodes with.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryIo.writeBytes(serviceName.getBytes(strings[0]), out);
    }

    /**
     * Same order as the stream form, but the writer encodes the name itself, matching
     * source.readString in the DataSource2 reader.
     */
    @Override
    public void writeTo(DataWriter2 writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    @Override
    public String toString() {
        // Puts a fixed label in front of the name.
        return strings[1] + serviceName;
    }

    private static final String strings[];

    static {
        strings = (new String[]{
                decodeString(toKeyChars("")),
                decodeString(toKeyChars(""))
        });
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 15;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return '\022';
            case 1:
                return '!';
            case 2:
                return '\024';
            case 3:
                return 'N';
            default:
                return 15;
        }
    }
}
