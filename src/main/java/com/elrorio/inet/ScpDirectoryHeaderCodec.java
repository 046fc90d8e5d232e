/*
 * Encodes and decodes the one-line directory header record whose type code is 68, the ASCII value
 * of 'D'. Writing emits 'D', the fixed mode text, a space, a size of 0, a space, the directory
 * name and a newline. Reading splits the line on spaces and keeps only the third token as the
 * name.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ScpDirectoryHeaderCodec extends AbstractLineCodec
{
    private static final byte typeByte = 68;
    private static final String mode = xorChars(xorChars(""));


    @Override
    public byte getTypeCode()
    {
        return typeByte;
    }

    @Override
    public Class getType()
    {
        return DirectoryMessage.class;
    }

    @Override
    public Resource2 read(InputStream in) throws IOException
    {
        String s = readLine(in);

        String tok[] = StringTools.split(s, " ", false);

        // Only the third space-separated token is kept, and the first two are ignored. A line with
        // fewer than three tokens throws ArrayIndexOutOfBoundsException.
        return new DirectoryMessage(tok[2]);
    }

    @Override
    public void write(Resource2 obj, OutputStream out) throws IOException
    {
        // checkType runs before anything is built, so the cast to DirectoryMessage further down is
        // reached only after that check.
        checkType(obj);

        StringBuffer line = new StringBuffer();
        line.append('D');
        line.append(mode);
        line.append(" ");
        // The size field is always written as 0 for a directory record.
        line.append(0);
        line.append(" ");
        line.append(((DirectoryMessage)obj).getName());
        line.append('\n');

        // The bytes come from the static charset field, which, like mode, is set during class
        // initialization before any write can run.
        out.write(line.toString().getBytes(charset));
    }

    private static final String charset = xorChars(xorChars(""));
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 24);
        return chars;
    }
    /**
     * XORs every char in place with a key cycling through five values by index modulo 5, then
     * returns the interned String.
     */
    private static String xorChars(char[] chars)
    {
        int i = chars.length;
        char[] result = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 116 : j % 5 == 1 ? 79 : j % 5 == 2 ? 90 : j % 5 == 3 ? 31 : 24));

        return (new String(result)).intern();
    }}
