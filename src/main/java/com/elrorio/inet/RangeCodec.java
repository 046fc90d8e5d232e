package com.elrorio.inet;

import com.elrorio.inet.e.Codec2;
import com.elrorio.inet.e.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RangeCodec implements Codec2 {
    private static final String[] strings = {
        decodeString(stringToChars("")),          //0
        decodeString(stringToChars("")),              //1
            decodeString(stringToChars("")),         //2
    };

    public String getTag() {
        return strings[2];
    }

    public Class getMessageClass() {
        return RangeRequest.class;
    }

    public String getLabel() {
        return strings[1];
    }

    public boolean isRequired() {
        return true;
    }

    public void writePayload(Message message, OutputStream outputStream)
        throws IOException {
        RangeRequest request = (RangeRequest)message;

        LineIO.writeField(getTag(),
            strings[0], false, false, outputStream);
        LineIO.writeField(request.getPath(),
            strings[0], true, true, outputStream);
        LineIO.writeField(request.getBegin().toString(),
            strings[0], false, true, outputStream);
        LineIO.writeField(request.getEnd().toString(),
            strings[0], false, true, outputStream);
    }

    public Message readPayload(Session session, InputStream inputStream)
        throws IOException {

        String label = LineIO.readField(inputStream, false, strings[0]);

        if(!label.equalsIgnoreCase(getTag())) {
            return null;
        }

        String path = LineIO.readValue(inputStream, strings[0]);
        String begin = LineIO.readField(inputStream, false, strings[0]);
        String end = LineIO.readField(inputStream, false, strings[0]);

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
