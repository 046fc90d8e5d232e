package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainKey =  xorDecode(toScrambledChars(""));
    
    public int getMessageType() {
        return 60;
    }

    @SuppressWarnings("rawtypes")
    public Class getMessageClass() {
        return StoreResourceMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        StoreResourceMsg storeRecurringSchedulerMsg = (StoreResourceMsg) message;
        BinaryIo.writeString(storeRecurringSchedulerMsg.getDomainName(), domainKey, out);
    	XmlObjectAssembler.store(storeRecurringSchedulerMsg.getDescriptor(), out);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
        String domainName = BinaryIo.readString(in, domainKey);
        ResourceDescriptor descriptor = (ResourceDescriptor) XmlObjectAssembler.restore(in);
        return new StoreResourceMsg(session, msgId, domainName, descriptor);
    }
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= 0x18; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            switch(i % 5) {
                case 0:
                    c = 'o';
                    break;
                case 1:
                    c = 'U';
                    break;
                case 2:
                    c = '\u0005';
                    break;
                case 3:
                    c = '}';
                    break;
                default:
                    c = 24;
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        return new String(decoded).intern();
    }

}
