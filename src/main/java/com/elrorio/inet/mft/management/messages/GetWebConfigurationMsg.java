/*
 * Defines a request message that holds only its session and id. createOutgoing draws a new id from
 * a GetIdRequest on the session. The nested Assembler registers type code 10, writes no payload
 * and rebuilds the message from the id. Handler receives the message through accept. Labels are
 * decoded once in static initializers.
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

public class GetWebConfigurationMsg extends ManagerMsg {

	/**
	 * Here index 1 is the name and index 0 the parameter prefix, the reverse of several sibling
	 * messages.
	 */
	private static final String[]	labels;
	
	/**
	 * The id comes from a GetIdRequest fired on the session, so callers pass only the session.
	 */
	public static GetWebConfigurationMsg createOutgoing(Session session) {
		GetIdRequest idRequest = new GetIdRequest(session);
		return new GetWebConfigurationMsg(session, idRequest.fire().getId());
	}

	public GetWebConfigurationMsg(Session session, long id) {
		super(session, id);
	}

	@Override
	public String getName() {
		return labels[1];
	}

	@Override
	public String getParametersString() {
		return labels[0] + id;
	}

	/**
	 * Fails with a ClassCastException if the handler does not implement
	 * GetWebConfigurationMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetWebConfigurationMsg.Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	/**
	 * Only a one-character input is XORed first, with the position-4 key; decodeString then
	 * applies its position-0 key.
	 */
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x6a);
		return chs;
	}

	/**
	 * The key cycles every five characters by index mod 5; characters are changed in place and the
	 * result is interned.
	 */
	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x65;
				break;

			case 1:
				n ^= 0x5f;
				break;

			case 2:
				n ^= 0x36;
				break;

			case 3:
				n ^= 0x24;
				break;

			default:
				n ^= 0x6a;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * A single String, not an array, used only as the assertion text in store.
    	 */
    	private static final String	labels;

    	public int getMessageType() {
    		return 10;
    	}

    	public Class getMessageClass() {
    		return GetWebConfigurationMsg.class;
    	}

    	/**
    	 * Nothing is written; this only checks that the runtime class matches getMessageClass.
    	 */
    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		Assert.areEqual(getMessageClass(), message.getClass(), labels);
    	}

    	/**
    	 * Reads nothing from input, since store writes nothing.
    	 */
    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		return new GetWebConfigurationMsg(session, id);
    	}

    	static {
    		labels = decodeString(prepareChars(""));
    	}
    	private static char[] prepareChars(String text) {
    		char chs[] = text.toCharArray();
    		if (chs.length == 1)
    			chs[0] = (char) (chs[0] ^ 0x7a);
    		return chs;
    	}

    	private static String decodeString(char chs[]) {
    		int len = chs.length;
    		for (int i = 0; i < len; i++) {
    			char ch = chs[i];
    			int n = ch;
    			switch (i % 5) {
    			case 0:
    				n ^= 0x32;
    				break;

    			case 1:
    				n ^= 0x3b;
    				break;

    			case 2:
    				n ^= 0x2b;
    				break;

    			case 3:
    				n ^= 0x74;
    				break;

    			default:
    				n ^= 0x7a;
    				break;
    			}
    			chs[i] = (char) n;
    		}

    		return new String(chs).intern();
    	}
    }

    public interface Handler extends EventHandler {
        void handle(GetWebConfigurationMsg message);
    }
}
