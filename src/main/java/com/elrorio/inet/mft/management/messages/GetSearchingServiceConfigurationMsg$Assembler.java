package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetSearchingServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    @Override public int getMessageType() {
        return 300;
    }

    @Override public Class getMessageClass() {
        return GetSearchingServiceConfigurationMsg.class;
    }

    @Override public void store(ManagerMsg message, OutputStream stream) throws IOException {
        Assert.areEqual(getMessageClass(), message.getClass(), messageLabel);
    }

    @Override public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        return new GetSearchingServiceConfigurationMsg(session, id);
    }

    private static final String messageLabel = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes the obfuscated string constant with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
