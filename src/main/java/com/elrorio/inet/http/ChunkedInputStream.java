/*
 * Decodes a chunked HTTP body. Each read first parses a hexadecimal size line, then serves at most
 * that many bytes from the wrapped DataInputStream, counting them off in chunkRemaining. A zero
 * size ends the body and parses the trailer lines into parallel name and value vectors. From then
 * on hasHeaders() is true, reads return -1, and getHeader, getHeaderNames and getTotalLength give
 * results.
 */
package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class ChunkedInputStream extends FilterInputStream
{

    /**
     * The same DataInputStream the constructor hands to super, kept with its own type so readLine
     * and read can use it directly.
     */
    private DataInputStream dataIn;
    /**
     * Reused by read() so the single-byte form can delegate to the array form.
     */
    private byte oneByte[];
    /**
     * Bytes still unread in the current chunk; zero means the next read must parse a size line
     * first.
     */
    private int chunkRemaining;
    /**
     * Sum of every parsed chunk size, for example sizes 1A and 5 give 26 + 5 = 31.
     */
    private int bytesTotal;
    /**
     * Stays null until the zero-size chunk is seen; being non-null is what hasHeaders tests and
     * what marks the end of the body.
     */
    private Vector headerNames;
    private Vector headerValues;
    private static final String crlf;
    private static final String parseErrorMessage = unscramble(toScrambledChars(""));

    static 
    {
        crlf = new String(unscramble(toScrambledChars("")));
    }

    public ChunkedInputStream(InputStream inputstream)
    {
        super(new DataInputStream(inputstream));
        oneByte = new byte[1];
        chunkRemaining = 0;
        headerNames = null;
        headerValues = null;
        dataIn = (DataInputStream)in;
        bytesTotal = 0;
    }

    public int read()
        throws IOException
    {
        // Masking with 0xff turns byte 0xFF into 255 rather than -1, so -1 still means end of
        // stream.
        if(read(oneByte, 0, 1) == -1)
            return -1;
        else
            return oneByte[0] & 0xff;
    }

    public int read(byte abyte0[], int i, int j)
        throws IOException
    {
        // At a chunk boundary; once trailers exist the body is finished, and every later read
        // returns -1 without touching the stream.
        if(chunkRemaining == 0)
        {
            if(hasHeaders())
                return -1;
            readChunkSize();
            if(chunkRemaining == 0)
                return -1;
        }
        // Caps the request so one read never runs into the next size line; with 10 bytes left and
        // j = 4096, at most 10 are read.
        j = Math.min(chunkRemaining, j);
        int k = dataIn.read(abyte0, i, j);
        // A short read leaves the rest for the next call; -1 is passed through and the count is
        // left unchanged.
        if(k != -1)
            chunkRemaining -= k;
        return k;
    }

    private void readChunkSize()
        throws IOException
    {
        int flag = HttpException.branchFlag;
        String s = readLine();
        // Skips blank lines, such as the line break that follows the previous chunk's data.
        while(s != null && s.length() == 0)
        {
            s = readLine();
            if(flag != 0)
                break;
        }
        // If the stream ends where a size line is expected, an EOFException is thrown, not -1
        // returned.
        if(s == null)
            throw new EOFException();

        s = s.trim();
        try
        {
            // Only surrounding whitespace is removed, so any other text after the hex digits fails
            // parsing; "1A" gives 26.
            chunkRemaining = Integer.parseInt(s, 16);
        }
        catch(NumberFormatException _ex)
        {
            throw new IOException(parseErrorMessage);
        }
        bytesTotal += chunkRemaining;
        if(chunkRemaining == 0)
            readTrailers();
    }

    private void readTrailers()
        throws IOException
    {
        int flag = HttpException.branchFlag;
        // The vectors are created before reading, so hasHeaders turns true even when there are no
        // trailers.
        headerNames = new Vector();
        headerValues = new Vector();
        do
        {
            String s = readLine();
            if(s == null || s.length() == 0)
                return;
            int i = s.indexOf(':');
            // Lines without a colon are dropped; "X-Sum: ab " is stored as "x-sum" and "ab".
            if(i != -1)
            {
                String s1 = s.substring(0, i).toLowerCase().trim();
                String s2 = s.substring(i + 1).trim();
                headerNames.addElement(s1.toLowerCase());
                headerValues.addElement(s2);
            }
        }
        while(flag == 0);
    }

    public String getHeader(String s)
    {
        if(!hasHeaders())
            return null;
        // The argument is lowercased, so the lookup ignores case; with duplicate names the first
        // value is returned.
        int i = headerNames.indexOf(s.toLowerCase());
        if(i == -1)
            return null;
        else
            return (String)headerValues.elementAt(i);
    }

    public Enumeration getHeaderNames()
    {
        if(!hasHeaders())
            return null;
        else
            return headerNames.elements();
    }

    public int getTotalLength()
    {
        // Returns -1 until the last chunk has been read, because the total is not known before
        // then.
        if(!hasHeaders())
            return -1;
        else
            return bytesTotal;
    }

    public boolean hasHeaders()
    {
        return headerNames != null;
    }

    // Reads up to the line terminator or end of stream; the terminator is not returned, null at end of stream.
    private String readLine()
        throws IOException
    {
        int flag = HttpException.branchFlag;
        StringBuffer stringbuffer = new StringBuffer();
        int i = 0;
        do
        {
            // i counts how many characters of crlf have matched in a row; a full match ends the
            // line without adding it to the text.
            if(i == crlf.length())
                break;
            int j = dataIn.read();
            // Null only when the stream ends before any character; an end of stream after some
            // text returns that partial line.
            if(j == -1 && i == 0 && stringbuffer.length() == 0)
                return null;
            if(j == -1)
                break;
            char c = (char)j;
            if(c == crlf.charAt(i))
            {
                i++;
                if(flag == 0)
                    continue;
            }
            // After a partial match fails, the matched prefix is put back before the current
            // character so no text is lost.
            if(i > 0)
            {
                stringbuffer.append(crlf.substring(0, i));
                i = 0;
            }
            stringbuffer.append(c);
            if(flag == 0)
                continue;
            break;
        }
        while(true);
        return stringbuffer.toString();
    }

    private static char[] toScrambledChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character input is changed here; longer inputs pass through as they are.
        if(ac.length == 1)
            ac[0] ^= 0x79;
        return ac;
    }

    // Decodes an obfuscated string literal.
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++)
        {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int key;
            switch(j % 5)
            {
            case 0:
                key = 53;
                break;

            case 1:
                key = 44;
                break;

            case 2:
                key = 83;
                break;

            case 3:
                key = 34;
                break;

            default:
                key = 121;
                break;
            }
            // Each character is changed in place in the given array, with a key chosen by its
            // index modulo 5.
            ac2[k] = (char)(c ^ key);
        }

        return (new String(ac1)).intern();
    }
}
