/*
 * Defines the shared base for codecs that turn a Resource2 into bytes on a stream and back.
 * Subclasses supply the type code, the handled class and the read and write logic, and they can
 * use two helpers: readLine for newline-terminated text and checkType for the class check. The
 * class-level strings are built once at class load by passing literals through xorChars and then
 * xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractLineCodec {
    protected static final String SEPARATOR_A = " ";
    /**
     * readLine uses CHARSET to turn the collected bytes into a String, and its value is fixed once
     * during class initialization.
     */
    protected static final String CHARSET = xorDecode(xorChars(("")));
    private static final String NAME = xorDecode(xorChars(("")));

    protected static final char NEWLINE = '\n';

    public static int depth = 0;

    public abstract byte getTypeCode();

    public abstract Class getType();

    public abstract Resource2 read(InputStream in) throws IOException;

    public abstract void write(Resource2 resource, OutputStream out) throws IOException;

    /**
     * Reads one byte at a time and stops at a newline or at the end of the stream. The newline is
     * consumed but not stored, so the input "ab\ncd" yields "ab" and leaves "cd" unread.
     */
    protected String readLine(InputStream in) throws IOException {
		// Copies the shared static value once, so the whole call uses one snapshot even if another
		// caller changes the field meanwhile.
		int depth = AbstractLineCodec.depth;
        
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) > -1) {
            if (b == NEWLINE) {
                break;
			}
            out.write(b);

			if (depth != 0) break;
        }
        return new String(out.toByteArray(), CHARSET);
    }

    /**
     * Compares the classes exactly, so an instance of a subclass of getType() fails the assertion.
     */
    protected void checkType(Resource2 resource) {
        Assert.areEqual(resource.getClass(), getType(), NAME);
    }

    /**
     * Changes only a one-character input, by XOR with 23. Longer or empty inputs come back as
     * their plain char array.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 23);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a mask picked by its position mod 5, so the same five
     * masks repeat from index 5 on. The result is interned, so equal values share one instance.
     */
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = 'B';
                    break;
                case 1:
                        mask = '\u0017';
                    break;
                case 2:
                        mask = '\u0014';
                    break;
                case 3:
                        mask = '0';
                    break;
                default:
                        mask = '\u0017';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
