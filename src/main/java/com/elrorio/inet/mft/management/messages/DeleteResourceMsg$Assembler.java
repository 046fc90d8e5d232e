package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteResourceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 61;
    }

    public Class getMessageClass() {
        return DeleteResourceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DeleteResourceMsg deleteResource = (DeleteResourceMsg) msg;
        BinaryIo.writeString(deleteResource.getDomainName(), fieldKey, out);
        BinaryIo.writeString(deleteResource.getResourceName(), fieldKey, out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String domainName = BinaryIo.readString(in, fieldKey);
        String resourceName = BinaryIo.readString(in, fieldKey);
        return new DeleteResourceMsg(session, id, domainName, resourceName);
    }

    private static final String fieldKey = unscramble(
            scramble(
                    ""));

    private static char[] scramble(String val) {
        char[] chars = val.toCharArray();
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 0x50);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x59);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x74);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x55);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x58);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x50);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
