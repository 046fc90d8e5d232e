package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg extends ManagerMsg {
    
    private final static String[] texts = new String[] {
        xorDecode(toScrambledChars("")),
        xorDecode(toScrambledChars("")),
    };
    
	
	private final String domainName;
	private final ResourceDescriptor descriptor;

	public static StoreResourceMsg createOutgoing(Session session, String domainName, ResourceDescriptor descriptor) {
		return new StoreResourceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);  
	}

	public StoreResourceMsg(Session session, long id, String domainName, ResourceDescriptor descriptor) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}
	
	public String getDomainName() {
		return domainName;
	}

	public ResourceDescriptor getDescriptor() {
		return descriptor;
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
		((StoreResourceMsg$Handler) input).handle(this);
	}
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= 0x5d; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            switch(i % 5) {
                case 0:
                    c = '\n';
                    break;
                case 1:
                    c = 'm';
                    break;
                case 2:
                    c = '%';
                    break;
                case 3:
                    c = 'W';
                    break;
                default:
                    c = ']';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        return new String(decoded).intern();
    }

}
