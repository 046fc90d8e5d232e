package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainKey =  xorDecode(toScrambledChars(""));
    
    public int getMessageType() {
        return 29;
    }

    @SuppressWarnings("rawtypes")
    public Class getMessageClass() {
        return SyncServerStateMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        SyncServerStateMsg storeRecurringSchedulerMsg = (SyncServerStateMsg) message;
        XmlObjectAssembler.store(storeRecurringSchedulerMsg.getManagerConfiguration(), out);
        BinaryIo.writeString(storeRecurringSchedulerMsg.getSubstitution(), domainKey, out);
        BooleanValue.writeValue(storeRecurringSchedulerMsg.isForceStart(), out);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
    	ManagerConfiguration managerConfiguration = (ManagerConfiguration) XmlObjectAssembler.restore(in);
        String substitution = BinaryIo.readString(in, domainKey);
        boolean forceStart = BooleanValue.readValue(in);
        return new SyncServerStateMsg(session, msgId, managerConfiguration, substitution, forceStart);
    }
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        

        
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= 67; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            switch(i % 5) {
                case 0:
                    c = '\u0018';
                    break;
                case 1:
                    c = '\u001c';
                    break;
                case 2:
                    c = 'c';
                    break;
                case 3:
                    c = 'v';
                    break;
                default:
                    c = 'C';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        return new String(decoded).intern();
    }

}
