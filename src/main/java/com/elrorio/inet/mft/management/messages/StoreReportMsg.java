/*
 * Carries a domain name together with a Report as a manager message of type 102. createOutgoing
 * first fires a GetIdRequest on the session for the message id, then builds the message. The
 * nested Assembler writes the domain string with BinaryIo and then the report through
 * XmlObjectAssembler, and restore reads them back in that order to rebuild the message. accept
 * routes the message to the nested Handler interface. getName and getParametersString read a
 * static table built when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg extends ManagerMsg {
    
    /**
     * Built at class load by toScrambledChars then xorDecode; index 0 is the name and index 1
     * prefixes the id.
     */
    private final static String[] texts = new String[] {
        xorDecode(toScrambledChars("")),
        xorDecode(toScrambledChars("")),
    };
    
	
	private final String domainName;
	private final Report report;

	public static StoreReportMsg createOutgoing(Session session, String domainName, Report report) {
		// The id request is sent before the constructor's Assert.notNull checks run, so null
		// arguments still consume one id request.
		return new StoreReportMsg(session, new GetIdRequest(session).fire().getId(), domainName, report);  
	}

	public StoreReportMsg(Session session, long id, String domainName, Report report) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(report);
		this.report = report;
	}

	public String getDomainName() {
		return domainName;
	}

	public Report getReport() {
		return report;
	}

	@Override
	public String getName() {
		return texts[0];
	}

	@Override
	public String getParametersString() {
		// For message id 7 the result is texts[1] followed by "7".
		return texts[1] + id;
	}

	/**
	 * A handler that does not implement StoreReportMsg.Handler throws ClassCastException at this
	 * cast.
	 */
	@Override
	protected void accept(EventHandler input) {
		((StoreReportMsg.Handler) input).handle(this);
	}
	
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        
        char[] cs = s.toCharArray();
        // Only a single character is pre-masked: 0x76 XORed with the index-0 key 0x17 gives a net
        // mask of 0x61.
        if (cs.length == 1) { cs[0] ^= 0x76; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        // decoded is the same array as encoded, so it is changed in place.
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            // The key cycles every five chars; index 8 gives 8 % 5 = 3, so that char is XORed with
            // '#'.
            switch(i % 5) {
                case 0:
                    c = 0x0017;
                    break;
                case 1:
                    c = '\n';
                    break;
                case 2:
                    c = 'Q';
                    break;
                case 3:
                    c = '#';
                    break;
                default:
                    c = 'v';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        // Interning lets equal results share one instance.
        return new String(decoded).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Uses the Assembler's own helpers; store and restore share this key, so changing it
         * breaks reading of strings written under the old key.
         */
        private static final String domainKey =  xorDecode(toScrambledChars(""));

        public int getMessageType() {
            // Distinct from the 140 used by StoreMonitorMsg's assembler.
            return 102;
        }

        @SuppressWarnings("rawtypes")
        public Class getMessageClass() {
            return StoreReportMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // Passing any other ManagerMsg subtype throws ClassCastException.
            StoreReportMsg storeRecurringSchedulerMsg = (StoreReportMsg) message;
            // Domain name is written first, then the report; restore depends on this order.
            BinaryIo.writeString(storeRecurringSchedulerMsg.getDomainName(), domainKey, out);
        	XmlObjectAssembler.store(storeRecurringSchedulerMsg.getReport(), out);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, domainKey);
            // Throws ClassCastException if the restored object is not a Report.
            Report report = (Report) XmlObjectAssembler.restore(in);
            return new StoreReportMsg(session, msgId, domainName, report);
        }


        // Single-character strings get their only character pre-masked.
        private static char[] toScrambledChars(String s) {

            char[] cs = s.toCharArray();
            // 0x7e with the index-0 key '|' (0x7C) gives a net mask of 0x02 for one character.
            if (cs.length == 1) { cs[0] ^= 0x7e; }

            return cs;
        }

        // XORs the characters with a repeating five-value key.
        private static String xorDecode(char[] encoded) {

            char[] decoded = encoded;
            for (int i = 0, bound = encoded.length; i < bound; i++) {
                char c;
                // Index 6 wraps to case 1 and uses '%'.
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

    public interface Handler extends EventHandler {
        /**
         * accept invokes this with the message itself.
         */
        void handle(StoreReportMsg message);
    }
}
