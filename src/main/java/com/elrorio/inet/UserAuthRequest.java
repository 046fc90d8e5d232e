/*
 * Holds a user-authentication record of type 50 and converts it to and from bytes. readFrom reads
 * three length-prefixed byte strings through BinaryIo: the user name, decoded with the charset
 * name in strings[0], then the service and the method, decoded with strings[1]. It then takes
 * whatever the stream reports as available as the method data. writeTo mirrors this after the base
 * class has written its part. It encodes with the same charset names and appends the raw data
 * without a length. toString lists the user, service and method but not the data.
 */
package com.elrorio.inet;

import com.elrorio.inet.security.BooleanReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>USERAUTH_REQUEST Packet</p>
 * <p>Carries the user name, the service name, the authentication method
 * name and the method specific data.</p>
 */
public final class UserAuthRequest extends ByteRecordBase {

    /**
     * Record type passed to the base class constructor.
     */
    public static final int TYPE = 50;
    private final String user;
    private final String service;
    private final String method;
    private final byte[] specificData;
    /**
     * Indexes 0 and 1 are charset names; indexes 2 to 5 are labels used by toString.
     */
    private static final String[] strings;

    static {
        String[] values = new String[6];
        values[0] = decode(
                xorChars(""));
        values[1] = decode(
                xorChars(""));
        values[2] = decode(
                xorChars(""));
        values[3] = decode(
                xorChars(""));
        values[4] = decode(
                xorChars(""));
        values[5] = decode(
                xorChars(""));
        strings = values;
    }

    public static UserAuthRequest readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);

        String user = new String(
                BinaryIo.readBytes(stream),
                strings[0]);
        String service = new String(
                BinaryIo.readBytes(stream),
                strings[1]);
        String method = new String(
                BinaryIo.readBytes(stream),
                strings[1]);

        // The data length comes from available(), so this record must be all that remains in the
        // stream, as when a ByteArrayInputStream holds only this record.
        byte[] specificData = new byte[stream.available()];
        BooleanReader.readFully(specificData, stream);

        return new UserAuthRequest(
                user,
                service,
                method,
                specificData);
    }

    /**
     * All four values must be non-null, and the data array is stored without copying.
     */
    public UserAuthRequest(String user, String service, String method, byte[] specificData) {
        super(TYPE);
        Assert.notNull(user);
        Assert.notNull(service);
        Assert.notNull(method);
        Assert.notNull(specificData);
        this.user = user;
        this.service = service;
        this.method = method;
        this.specificData = specificData;
    }

    public String getUser() {
        return user;
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the stored array itself, so callers can change it.
     */
    public byte[] getSpecificData() {
        return specificData;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        // The base class output comes first, and the fields follow in the order readFrom reads
        // them.
        super.writeTo(stream);
        BinaryIo.writeBytes(user.getBytes(strings[0]), stream);
        BinaryIo.writeBytes(service.getBytes(strings[1]), stream);
        BinaryIo.writeBytes(method.getBytes(strings[1]), stream);
        // Written raw with no length prefix, so a reader has to know where the record ends.
        stream.write(specificData);
    }

    @Override
    public String toString() {
        // With user "u", service "s" and method "m", the output is strings[5], strings[4], "u",
        // strings[2], "s", strings[3], "m".
        StringBuffer output = new StringBuffer();
        output.append(strings[5]);
        output.append(
                strings[4]
        ).append(user);
        output.append(
                strings[2]
        ).append(service);
        output.append(
                strings[3]
        ).append(method);
        return output.toString();
    }

    /**
     * Only a one-char input is flipped with 0x2A; other lengths pass unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x2A);
        }

        return chars;
    }

    // XORs every char with a key that cycles over five values
    private static String decode(char[] chars) {
        // i % 5 picks the key, so positions 0, 5 and 10 share one key. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
