/*
 * Line codec with type code 'C' that writes and reads SizedResource values as a single text line.
 * write emits the code character, PREFIX, a space, the length, a space and the name, ends with a
 * newline, and encodes the line with the charset named by encoding. read splits a line at spaces
 * and takes the length from field 1 and the name from field 2.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("ConstantNamingConvention")
public final class SendCommand extends AbstractLineCodec {

    private static final byte CODE = 'C';
    private static final String PREFIX;
    private static final String encoding = xorDecode(xorChars(""));

    static {
        PREFIX = xorDecode(xorChars(""));
    }

    @Override
    public byte getTypeCode() {
        return CODE;
    }

    @Override
    public Class getType() {
        return SizedResource.class;
    }

    @Override
    public Resource2 read(final InputStream in)
            throws IOException {
        // Field 0 holds the text before the first space, which write fills with the code and
        // PREFIX; a non-numeric field 1 makes Long.parseLong throw NumberFormatException.
        final String[] line = StringTools.split(readLine(in), " ", false);
        return new SizedResource(line[2], Long.parseLong(line[1]));
    }

    @Override
    public void write(final Resource2 msg, final OutputStream out)
            throws IOException {
        checkType(msg);

        // The whole line is built first so it goes out in a single write call.
        final StringBuffer message = new StringBuffer();
        message.append((char) CODE);
        message.append(PREFIX);
        message.append(" ");
        message.append(((SizedResource) msg).getLength());
        message.append(" ");
        message.append(((SizedResource) msg).getName());
        message.append('\n');

        // The bytes use the charset named by encoding, not the platform default.
        out.write(message.toString().getBytes(encoding));
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
