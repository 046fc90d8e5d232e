package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorMsgAssembler implements ManagerMsgAssembler {
    private final static String assemblerLabel = fromXorChars(toXorChars(""));

    /**
     * Returns the message type handled by this assembler.
     *
     * @return the message type.
     */
    public int getMessageType() {
        return(4);
    }

    /**
     * Returns the message class handled by this assembler.
     *
     * @return the message class.
     */
    public Class getMessageClass() {
        return(ErrorMsg.class);
    }

    /**
     * Writes the content of a manager message into the specified output stream.
     *
     * @param msg    the manager message to write.
     * @param output the stream to write the message content into.
     */
    public void store(ManagerMsg msg, OutputStream output)
            throws IOException {
        ErrorMsg cast = (ErrorMsg) msg;
        BinaryIo.writeString(cast.getCode(), assemblerLabel, output);
        BinaryIo.writeString(cast.getMessage(), assemblerLabel, output);
    }

    /**
     * Reads the content of a manager message from the specified input stream.
     *
     * @param session   the session object.
     * @param exchgUuid the message id.
     * @param input     the stream to read the content from.
     * @return the manager message constructed.
     */
    public ManagerMsg restore(Session session, long exchgUuid, InputStream input)
            throws IOException {
        String code = BinaryIo.readString(input, assemblerLabel);
        String message = BinaryIo.readString(input, assemblerLabel);
        return(new ErrorMsg(session, exchgUuid, code, message));
    }

    private static char[] toXorChars(String chars) {
        char[] cs = chars.toCharArray();
        if (cs.length == 1) cs[0] ^= 100;
        return cs;
    }

    private static String fromXorChars(char[] xoredChars) {
        for (int i = 0, len = xoredChars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 78; break;
                case 1: mask = 101; break;
                case 2: mask = 90; break;
                case 3: mask = 37; break;
                default: mask = 100; break;
            }
            xoredChars[i] ^= mask;
        }
        return new String(xoredChars).intern();
    }
}
