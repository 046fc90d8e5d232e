package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainKey =  xorDecode(toScrambledChars(""));
    
    public int getMessageType() {
        return 120;
    }

    @SuppressWarnings("rawtypes")
    public Class getMessageClass() {
        return TestAuthenticationServiceMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        TestAuthenticationServiceMsg testAuthenticationServiceMsg = (TestAuthenticationServiceMsg) message;
        XmlObjectAssembler.store(testAuthenticationServiceMsg.getDescriptor(), out);
        BinaryIo.writeString(testAuthenticationServiceMsg.getLogin(), domainKey, out);
        BinaryIo.writeString(testAuthenticationServiceMsg.getPassword(), domainKey, out);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        String login = BinaryIo.readString(in, domainKey);
        String password = BinaryIo.readString(in, domainKey);
        return new TestAuthenticationServiceMsg(session, msgId, descriptor, login, password);
    }
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        

        
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= '0'; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            switch(i % 5) {
                case 0:
                    c = '\u0010';
                    break;
                case 1:
                    c = '\u000f';
                    break;
                case 2:
                    c = '\'';
                    break;
                case 3:
                    c = '\\';
                    break;
                default:
                    c = '0';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        return new String(decoded).intern();
    }

}
