package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg$Assembler implements ManagerMsgAssembler {

    @Override public int getMessageType() {
        return 70;
    }

    @Override public Class getMessageClass() {
        return GetLogMsg.class;
    }

    @Override public void store(ManagerMsg message, OutputStream stream) throws IOException {
        GetLogMsg log = (GetLogMsg) message;
        BinaryIo.writeString(log.getDomainName(), messageLabel, stream);
        UnsignedInt.writeUnsignedInt((long) log.getLines(), stream);
    }

    @Override public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        String domainName = BinaryIo.readString(stream, messageLabel);
        int lines = (int) UnsignedInt.readUnsignedInt(stream);
        return new GetLogMsg(session, id, domainName, lines);
    }

    private static final String messageLabel = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // Decodes the obfuscated string constant with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
