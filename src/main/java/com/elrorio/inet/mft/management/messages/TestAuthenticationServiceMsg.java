package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg extends ManagerMsg {
	
    private final static String[] texts = new String[] {
        xorDecode(toScrambledChars("")),
        xorDecode(toScrambledChars("")),
    };
    
	
	private final ServiceDescriptor descriptor;
    private final String login;
    private final String password;

	public static TestAuthenticationServiceMsg createOutgoing(Session session, ServiceDescriptor descriptor, String login, String password) {
		return new TestAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), descriptor, login, password);  
	}

    public TestAuthenticationServiceMsg(Session session, long id, ServiceDescriptor descriptor, String login, String password) {
		super(session, id);
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(password);
        this.password = password;
    }
	
	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String getName() {
		return texts[0];
	}

	@Override
	public String getParametersString() {
		return texts[1] + id;
	}

	
	@Override
	protected void accept(EventHandler input) {
		((TestAuthenticationServiceMsg.Handler) input).handle(this);
	}
    
    
    // Single-character strings get their only character pre-masked.
    private static char[] toScrambledChars(String s) {
        
        

        
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= 'G'; }

        return cs;
    }
    
    // XORs the characters with a repeating five-value key.
    private static String xorDecode(char[] encoded) {
        
        char[] decoded = encoded;
        for (int i = 0, bound = encoded.length; i < bound; i++) {
            char c;
            switch(i % 5) {
                case 0:
                    c = 23;
                    break;
                case 1:
                    c = '\'';
                    break;
                case 2:
                    c = 'a';
                    break;
                case 3:
                    c = 'e';
                    break;
                default:
                    c = 'G';
                    break;
            }
            decoded[i] = (char)(decoded[i] ^ c);
        }

        return new String(decoded).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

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

    public interface Handler extends EventHandler {
        void handle(TestAuthenticationServiceMsg message);
    }
}
