package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Simple {@link com.elrorio.util.serialization.DataSource} which just stores and
 * provides access to the byte array.
 */
public class MemorySource implements DataSource {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private byte[] buffer;

    /** Masked text prefix used by {@link #toString()}. */
    private static final String PREFIX = decode(toChars(""));

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates new {@code MemorySource} using the given buffer.
     *
     * @param buffer data storage buffer
     *
     * @see #getBuffer()
     */
    public MemorySource(byte[] buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    /**
     * Creates new {@code MemorySource} with zero-length buffer.
     *
     * @see #getBuffer()
     */
    public MemorySource() {
        this(new byte[0]);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns {@code true}.
     */
    public boolean writeAllowed() {
        return true;
    }

    /**
     * Returns {@code true}.
     */
    public boolean readAllowed() {
        return true;
    }

    /**
     * Returns {@link ByteArrayInputStream}, configured with the {@link #buffer}
     * storage.
     */
    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(buffer);
    }

    /**
     * Returns {@link ByteArrayOutputStream} which persists it's end result into the
     * {@link #buffer} upon closing.
     */
    public OutputStream getOutputStream() throws IOException {
        return new ByteArrayOutputStream() {

            @Override
            public void close() throws IOException {
                super.close();
                buffer = toByteArray();
            }

        };
    }

    /**
     * Returns the byte array which stores the data.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public String toString() {
        return PREFIX
                + Arrays.toString(buffer)
                + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    /**
     * Removes the XOR mask from the given characters.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
