package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteServiceMessage$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 202;
    }

    public Class getMessageClass() {
        return DeleteServiceMessage.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DeleteServiceMessage deleteService = (DeleteServiceMessage) msg;
        BinaryIo.writeString(deleteService.getDomainName(), fieldKey, out);
        XmlObjectAssembler.store(deleteService.getDescriptor(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String domainName = BinaryIo.readString(in, fieldKey);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        return new DeleteServiceMessage(session, id, domainName, descriptor);
    }

    private static final String fieldKey = unscramble(
            scramble(
                    ""));

    private static char[] scramble(String val) {
        char[] chars = val.toCharArray();
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 0x2c);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x28);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x42);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x73);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x1d);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x2c);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
