package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg extends ManagerMsg {
	
    private final static String[] texts = new String[] {
        xorDecode(toScrambledChars("")),
        xorDecode(toScrambledChars("")),
    };
    
    
	
	private ManagerConfiguration managerConfiguration;
	private String substitution;
	private boolean forceStart;

	public static SyncServerStateMsg createOutgoing(Session session, ManagerConfiguration managerConfiguration, String substitution, boolean forceStart) {
		return new SyncServerStateMsg(session, new GetIdRequest(session).fire().getId(), managerConfiguration, substitution, forceStart);  
	}

	public SyncServerStateMsg(Session session, long id, ManagerConfiguration managerConfiguration, String substitution, boolean forceStart) {
		super(session, id);
		Assert.notNull(managerConfiguration);
		this.managerConfiguration = managerConfiguration;
		Assert.notNull(substitution);
		this.substitution = substitution;
		this.forceStart = forceStart;
	}

	public ManagerConfiguration getManagerConfiguration() {
		return managerConfiguration;
	}

	public String getSubstitution() {
		return substitution;
	}
	
	public boolean isForceStart() {
		return forceStart;
	}

	@Override
	public String getName() {
		return texts[1];
	}

	@Override
	public String getParametersString() {
		return texts[0] + id;
	}

	@Override
	protected void accept(EventHandler input) {
		((SyncServerStateMsg.Handler) input).handle(this);
	}
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        

        
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= '\u0001'; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            switch(i % 5) {
                case 0:
                    c = '/';
                    break;
                case 1:
                    c = 'G';
                    break;
                case 2:
                    c = 'W';
                    break;
                case 3:
                    c = 't';
                    break;
                default:
                    c = '\u0001';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        return new String(decoded).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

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

    public interface Handler extends EventHandler {
        void handle(SyncServerStateMsg message);
    }
}
