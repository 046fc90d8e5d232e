package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Kick user message assembler.
 */
public class KickUserMsg$Assembler implements ManagerMsgAssembler {

    private static final String key = decodeString(decodeChars(""));


    public int getMessageType() {
        return 150;
    }


    public Class getMessageClass() {
        return KickUserMsg.class;
    }


    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        KickUserMsg m = (KickUserMsg)msg;
        BinaryIo.writeString(m.getDomainName(), key, out);
        BinaryIo.writeString(m.getAccountName(), key, out);
        BooleanValue.writeValue(m.getDisableAccount(), out);
    }


    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String domainName = BinaryIo.readString(in, key);
        String accountName = BinaryIo.readString(in, key);
        boolean disableAccount = BooleanValue.readValue(in);
        return new KickUserMsg(session, id, domainName, accountName, disableAccount);
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            chars[i] ^= ((i % 5) == 0 ? 40 : (i % 5) == 1 ? 70 : (i % 5) == 2 ? 22 : (i % 5) == 3 ? 94 : 21);
        }
        return new String(chars).intern();
    }
}
