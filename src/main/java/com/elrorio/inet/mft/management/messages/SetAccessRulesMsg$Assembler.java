package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 92;
    }

    public Class getMessageClass() {
        return SetAccessRulesMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
        SetAccessRulesMsg setAccessRulesMsg = (SetAccessRulesMsg) managerMsg;
        BinaryIo.writeString(setAccessRulesMsg.getDomainName(), tag, os);
        XmlObjectAssembler.store(setAccessRulesMsg.getRules(), os);
    }

    public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
        String domainName = BinaryIo.readString(is, tag);
        IPAccessRule[] rules = (IPAccessRule[]) ((IPAccessRule[]) XmlObjectAssembler.restore(is));
        return new SetAccessRulesMsg(session, id, domainName, rules);
    }

    private static final String tag = decodeString(prepareKey(""));

    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            int mask = 124;
            cs[0] = ((char)(cs[0] ^ mask));
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 16 : i % 5 == 1 ? 103 : i % 5 == 2 ? 121 : i % 5 == 3 ? 125 : 124))));
        }

        return (new String(cs)).intern();
    }
}
