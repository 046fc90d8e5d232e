/*
 * Defines a request message whose only data is its session and numeric id. createOutgoing gets a
 * new id by firing a GetIdRequest on the session and builds the message from it. The nested
 * Assembler registers type code 153 for this class, writes no payload bytes and rebuilds the
 * message from the session and id alone. Receivers implement Handler, and accept dispatches to it.
 * Display labels are decoded once, when the class is initialised.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetSecurityServiceConfigurationMsg extends ManagerMsg {

	/**
	 * Filled by the static initializer, where index 0 becomes the name and index 1 the prefix of
	 * the parameter string; swapping the entries would swap what those two methods report.
	 */
	private static final String[]	labels;
	
	/**
	 * The id comes from firing a GetIdRequest on the same session, not from the caller, so an
	 * outgoing message never takes an id the caller invented.
	 */
	public static GetSecurityServiceConfigurationMsg createOutgoing(Session session) {
		GetIdRequest idRequest = new GetIdRequest(session);
		return new GetSecurityServiceConfigurationMsg(session, idRequest.fire().getId());
	}

	public GetSecurityServiceConfigurationMsg(Session session, long id) {
		super(session, id);
	}

	@Override
	public String getName() {
		return labels[0];
	}

	@Override
	public String getParametersString() {
		return labels[1] + id;
	}

	/**
	 * The handler must implement GetSecurityServiceConfigurationMsg.Handler; any other
	 * EventHandler fails the cast with a ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetSecurityServiceConfigurationMsg.Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	/**
	 * toCharArray gives a new array. Only a one-character input has that character XORed with the
	 * key decodeString applies at positions 4, 9 and so on; decodeString then XORs it with the
	 * position-0 key, so both keys act on it. Longer and zero-length arrays pass through
	 * unchanged.
	 */
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x65);
		return chs;
	}

	/**
	 * Rewrites the array in place, XORing each character with one of five keys chosen by index mod
	 * 5; a 7-character array uses the keys for cases 0, 1, 2, 3, default, 0, 1. The result is
	 * interned, so equal labels share one String instance.
	 */
	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x47;
				break;

			case 1:
				n ^= 0x7f;
				break;

			case 2:
				n ^= 0x15;
				break;

			case 3:
				n ^= 0x6c;
				break;

			default:
				n ^= 0x65;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}

    /**
     * The message has no payload, so store writes nothing and restore reads nothing from the
     * stream; the session and id passed in are all it needs.
     */
    public static class Assembler implements ManagerMsgAssembler {

    	private static final String[]	labels;

    	public int getMessageType() {
    		return 153;
    	}

    	public Class getMessageClass() {
    		return GetSecurityServiceConfigurationMsg.class;
    	}

    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		// The only work done is a check that the runtime class matches getMessageClass, with
    		// labels[0] as the assertion text.
    		Assert.areEqual(getMessageClass(), message.getClass(), labels[0]);
    	}

    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		return new GetSecurityServiceConfigurationMsg(session, id);
    	}

    	static {
    		labels = new String[] {
    			decodeString(prepareChars(""))
    		};
    	}
    	/**
    	 * Same scheme as the outer class's helper, but with its own keys; the two pairs of helpers
    	 * are independent of each other.
    	 */
    	private static char[] prepareChars(String text) {
    		char chs[] = text.toCharArray();
    		if (chs.length == 1)
    			chs[0] = (char) (chs[0] ^ 0x14);
    		return chs;
    	}

    	private static String decodeString(char chs[]) {
    		int len = chs.length;
    		for (int i = 0; i < len; i++) {
    			char ch = chs[i];
    			int n = ch;
    			switch (i % 5) {
    			case 0:
    				n ^= 0x2a;
    				break;

    			case 1:
    				n ^= 0x74;
    				break;

    			case 2:
    				n ^= 2;
    				break;

    			case 3:
    				n ^= 0x19;
    				break;

    			default:
    				n ^= 0x14;
    				break;
    			}
    			chs[i] = (char) n;
    		}

    		return new String(chs).intern();
    	}
    }

    /**
     * Implemented by receivers of this message; accept casts to it and calls handle with the
     * message.
     */
    public interface Handler extends EventHandler {
        void handle(GetSecurityServiceConfigurationMsg message);
    }
}
