/*
 * Encodes and decodes RangeRequest messages as a tag field followed by path, begin and end fields,
 * each written with the strings[0] separator. On read, a foreign tag makes the codec return null
 * before it consumes any further fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RangeCodec implements Codec2 {
    private static final String[] strings = {
        decodeString(stringToChars("")),          //0
        decodeString(stringToChars("")),              //1
            decodeString(stringToChars("")),         //2
    };

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return RangeRequest.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage message, OutputStream outputStream)
        throws IOException {
        RangeRequest request = (RangeRequest)message;

        MessageIo.writeField(getName(),
            strings[0], false, false, outputStream);
        // Only the path passes true as the third flag; the begin and end fields are written
        // through toString.
        MessageIo.writeField(request.getPath(),
            strings[0], true, true, outputStream);
        MessageIo.writeField(request.getBegin().toString(),
            strings[0], false, true, outputStream);
        MessageIo.writeField(request.getEnd().toString(),
            strings[0], false, true, outputStream);
    }

    public PendingMessage read(Session session, InputStream inputStream)
        throws IOException {

        String label = MessageIo.readField(inputStream, false, strings[0]);

        // The tag comparison ignores case; on a mismatch no further fields are read.
        if(!label.equalsIgnoreCase(getName())) {
            return null;
        }

        // The path uses the two-argument readField, unlike the tag, begin and end, which pass
        // false explicitly.
        String path = MessageIo.readField(inputStream, strings[0]);
        String begin = MessageIo.readField(inputStream, false, strings[0]);
        String end = MessageIo.readField(inputStream, false, strings[0]);

        // Trace: fields 10 and 20 give begin 10 and end 20; a lone 20 gives begin null and end 20;
        // no fields give both null. A null begin with a non-null end also lands in the last
        // branch. Non-numeric text makes new Long throw NumberFormatException.
        if(begin != null && end != null) {
            return new RangeRequest(session, path,
                new Long(begin), new Long(end));
        } else if(begin != null) {
            // a single value is taken as the end of the range
            return new RangeRequest(session, path,
                null, new Long(begin));
        } else {
            return new RangeRequest(session, path,
                null, null);
        }
    }

    private static char[] stringToChars(String s) {
        char[] buf = s.toCharArray();
        
        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ 'A');
        }
        
        return buf;
    }

    /**
     * XORs each char with a key picked by its position modulo 5 and interns the result.
     */
    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = 'E'; break;
                case 1: key = 'O'; break;
                case 2: key = 'p'; break;
                case 3: key = '\r'; break;
                default: key = 'A'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
       }
        
        return (new String(buf)).intern();
    }
}
