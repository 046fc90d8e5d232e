package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainKey =  xorDecode(toScrambledChars(""));
    
    public int getMessageType() {
        return 102;
    }

    @SuppressWarnings("rawtypes")
    public Class getMessageClass() {
        return StoreReportMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        StoreReportMsg storeRecurringSchedulerMsg = (StoreReportMsg) message;
        BinaryIo.writeString(storeRecurringSchedulerMsg.getDomainName(), domainKey, out);
    	XmlObjectAssembler.store(storeRecurringSchedulerMsg.getReport(), out);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
        String domainName = BinaryIo.readString(in, domainKey);
        Report report = (Report) XmlObjectAssembler.restore(in);
        return new StoreReportMsg(session, msgId, domainName, report);
    }
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= 0x7e; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            switch(i % 5) {
                case 0:
                    c = '|';
                    break;
                case 1:
                    c = '%';
                    break;
                case 2:
                    c = 'B';
                    break;
                case 3:
                    c = '9';
                    break;
                default:
                    c = '~';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        return new String(decoded).intern();
    }

}
