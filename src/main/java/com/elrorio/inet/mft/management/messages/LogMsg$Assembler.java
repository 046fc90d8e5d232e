package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Log message assembler.
 */
public class LogMsg$Assembler implements ManagerMsgAssembler {

    private static final String key = decodeString(decodeChars(""));


    public int getMessageType() {
        return 71;
    }


    public Class getMessageClass() {
        return LogMsg.class;
    }


    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        BinaryIo.writeString(((LogMsg)msg).getLog(), key, out);
    }


    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String log = BinaryIo.readString(in, key);
        return new LogMsg(session, id, log);
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            chars[i] ^= ((i % 5) == 0 ? 120 : (i % 5) == 1 ? 43 : (i % 5) == 2 ? 87 : (i % 5) == 3 ? 2 : 122);
        }
        return new String(chars).intern();
    }
}
