package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReplaceServiceMessage$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 201;
    }

    public Class getMessageClass() {
        return ReplaceServiceMessage.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
        ReplaceServiceMessage replaceServiceMessage = (ReplaceServiceMessage) managerMsg;
        BinaryIo.writeString(replaceServiceMessage.getDomainName(), tag, os);
        XmlObjectAssembler.store(replaceServiceMessage.getOldDescriptor(), os);
        XmlObjectAssembler.store(replaceServiceMessage.getNewDescriptor(), os);
    }

    public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
        String domainName = BinaryIo.readString(is, tag);
        ServiceDescriptor oldConfig = (ServiceDescriptor) XmlObjectAssembler.restore(is);
        ServiceDescriptor newConfig = (ServiceDescriptor) XmlObjectAssembler.restore(is);
        return new ReplaceServiceMessage(session, id, domainName, oldConfig, newConfig);

    }

    private static final String tag = decodeString(prepareKey(""));

    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            char mask = 4;
            cs[0] = ((char) (cs[0] ^ mask));
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char) (cs[i] ^ ((char) (i % 5 == 0 ? 57 : i % 5 == 1 ? 38 : i % 5 == 2 ? 16 : i % 5 == 3 ? 85 : 4))));
        }

        return (new String(cs)).intern();
    }
}
