package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for <CODE>PathRequest</CODE> messages, which consist of a tag
 * followed by a path.
 */
public final class PathCodec2 implements Codec2 {
    private static final String[] strings = {
        decodeString(stringToChars("")),         //0
        decodeString(stringToChars("")),          //1
        decodeString(stringToChars("")),        //2
    };

    /**
     * The tag name that begins this message.
     * @return the tag name that begins this message
     */
    public String getName() {
        return strings[1];
    }

    /**
     * The class of the decoded message.
     * @return a subclass of <CODE>PendingMessage</CODE>
     */
    public Class getMessageClass() {
        return PathRequest.class;
    }

    /**
     * The label of this message.
     * @return the label
     * @see #getTag
     */
    public String getHelp() {
        return strings[2];
    }

    /**
     * Whether this message requires a value.
     * @return false
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * Writes the tag and the path of the request.
     * @param message the message to write
     * @param outputStream the OutputStream on which to write
     * @throws IOException if the output operation fails
     */
    public void write(PendingMessage message, OutputStream outputStream)
        throws IOException {
        PathRequest request = (PathRequest)message;

        MessageIo.writeField(getName(),
            strings[0], false, false, outputStream);
        MessageIo.writeField(request.getArgument(),
            strings[0], false, true, outputStream);
    }

    /**
     * Reads the tag and the path of the request.
     * @param session a <CODE>Session</CODE> to attach to the request
     * @param inputStream the InputStream from which to read
     * @return a new instance of <CODE>PendingMessage</CODE>, or null if the tag
     *   does not match
     * @throws IOException if the parse operation fails
     */
    public PendingMessage read(Session session, InputStream inputStream)
        throws IOException {

        String label = MessageIo.readField(inputStream, false, strings[0]);

        if(!label.equalsIgnoreCase(getName())) {
            return null;
        }

        String path = MessageIo.readField(inputStream, true, strings[0]);

        return new PathRequest(session, path);
    }

    private static char[] stringToChars(String s) {
        char[] buf = s.toCharArray();
        
        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ 'c');
        }
        
        return buf;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = 'k'; break;
                case 1: key = 'K'; break;
                case 2: key = '['; break;
                case 3: key = 'f'; break;
                default: key = 'c'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i = i + 1;
        }
        
        return (new String(buf)).intern();
    }
}
