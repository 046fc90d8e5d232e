/*
 * Carries a domain name together with a DirectoryMonitor as a manager message of type 140.
 * Outgoing instances come from createOutgoing, which first fires a GetIdRequest on the session to
 * get the message id. Incoming instances are rebuilt by the nested Assembler, whose restore reads
 * the domain string and then the monitor in the same order store writes them. accept passes the
 * message to the nested Handler interface. Name and parameter strings come from a static table
 * built once when the class is initialised.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreMonitorMsg extends ManagerMsg {
    
    /**
     * Each literal goes through toScrambledChars and then xorDecode at class load; index 0 feeds
     * getName and index 1 prefixes the id in getParametersString.
     */
    private final static String[] texts = new String[] {
        xorDecode(toScrambledChars("")),
        xorDecode(toScrambledChars("")),
    };
    
	
	private final String domainName;
	private final DirectoryMonitor monitor;

	public static StoreMonitorMsg createOutgoing(Session session, String domainName, DirectoryMonitor monitor) {
		// The id request is fired before the constructor's Assert.notNull checks run, so a call
		// with null arguments still costs one id request.
		return new StoreMonitorMsg(session, new GetIdRequest(session).fire().getId(), domainName, monitor);  
	}

	public StoreMonitorMsg(Session session, long id, String domainName, DirectoryMonitor monitor) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(monitor);
		this.monitor = monitor;
	}
	
	public String getDomainName() {
		return domainName;
	}

	public DirectoryMonitor getMonitor() {
		return monitor;
	}

	@Override
	public String getName() {
		return texts[0];
	}

	@Override
	public String getParametersString() {
		// id is the inherited message id, so for id 42 the result is texts[1] followed by "42".
		return texts[1] + id;
	}
	
	/**
	 * The cast sends the message to handle(StoreMonitorMsg); a handler that does not implement
	 * StoreMonitorMsg.Handler throws ClassCastException.
	 */
	@Override
	protected void accept(EventHandler input) {
		((StoreMonitorMsg.Handler) input).handle(this);
	}
    
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        
        char[] cs = s.toCharArray();
        // Only a one-character input is changed here: its char is XORed with 0x31, then xorDecode
        // XORs it with the index-0 key 'M' (0x4D), so the net mask is 0x31 ^ 0x4D = 0x7C.
        if (cs.length == 1) { cs[0] ^= 0x31; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        // decoded aliases encoded, so the array is overwritten in place rather than copied.
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            // The key repeats every five positions; index 7 gives 7 % 5 = 2, so that char is XORed
            // with 'w'.
            switch(i % 5) {
                case 0:
                    c = 'M';
                    break;
                case 1:
                    c = 'm';
                    break;
                case 2:
                    c = 'w';
                    break;
                case 3:
                    c = 'O';
                    break;
                default:
                    c = '1';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        // intern() makes equal results share one String instance.
        return new String(decoded).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Derived with the Assembler's own toScrambledChars and xorDecode, not the outer ones;
         * store and restore pass this same key so written and read strings match.
         */
        private static final String domainKey =  xorDecode(toScrambledChars(""));

        public int getMessageType() {
            // This number differs from the 102 used by StoreReportMsg's assembler.
            return 140;
        }

        @SuppressWarnings("rawtypes")
        public Class getMessageClass() {
            return StoreMonitorMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // Any ManagerMsg other than a StoreMonitorMsg throws ClassCastException here.
            StoreMonitorMsg storeRecurringSchedulerMsg = (StoreMonitorMsg) message;
            // Write order defines the stream layout: domain name first, then the monitor.
            BinaryIo.writeString(storeRecurringSchedulerMsg.getDomainName(), domainKey, out);
        	XmlObjectAssembler.store(storeRecurringSchedulerMsg.getMonitor(), out);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, domainKey);
            // A stream holding some other object type fails at this cast with ClassCastException.
            DirectoryMonitor monitor = (DirectoryMonitor) XmlObjectAssembler.restore(in);
            return new StoreMonitorMsg(session, msgId, domainName, monitor);
        }


        // Single-character strings get their only character pre-masked.
        private static char[] toScrambledChars(String s) {

            char[] cs = s.toCharArray();
            // 0x5e combined with the index-0 key '(' (0x28) gives a net mask of 0x76 for a single
            // character.
            if (cs.length == 1) { cs[0] ^= 0x5e; }

            return cs;
        }

        // XORs the characters with a repeating five-value key.
        private static String xorDecode(char[] encoded) {

            char[] decoded = encoded;
            for (int i = 0, bound = encoded.length; i < bound; i++) {
                char c;
                // Index 5 wraps to case 0 and uses '('.
                switch(i % 5) {
                    case 0:
                        c = '(';
                        break;
                    case 1:
                        c = 'k';
                        break;
                    case 2:
                        c = '(';
                        break;
                    case 3:
                        c = 'S';
                        break;
                    default:
                        c = '^';
                        break;
                }
                decoded[i] = (char)(decoded[i] ^ c);
            }

            return new String(decoded).intern();
        }

    }

    public interface Handler extends EventHandler {
        /**
         * accept calls this with the message itself.
         */
        void handle(StoreMonitorMsg message);
    }
}
