/*
 * Defines a payload-free message holding only its session and id. createOutgoing takes a new id
 * from a GetIdRequest on the session. The nested Assembler registers type code 5; store writes
 * nothing and restore builds the message from the given id. Receivers get the message through
 * Handler via accept.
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

public class HeartBeatMsg extends ManagerMsg {

	/**
	 * Index 0 is returned by getName and index 1 starts the parameter string, which is followed by
	 * the id.
	 */
	private static final String[]	labels;
	
	/**
	 * Fires a GetIdRequest on the session for the id, so every outgoing instance gets its id from
	 * that request.
	 */
	public static HeartBeatMsg createOutgoing(Session session) {
		GetIdRequest idRequest = new GetIdRequest(session);
		return new HeartBeatMsg(session, idRequest.fire().getId());
	}

	public HeartBeatMsg(Session session, long id) {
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
	 * The handler has to implement HeartBeatMsg.Handler, otherwise the cast throws a
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((HeartBeatMsg.Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	/**
	 * Only a one-character input has its character pre-XORed, with the key decodeString uses at
	 * positions 4, 9 and so on.
	 */
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x73);
		return chs;
	}

	/**
	 * A 6-character array uses the keys for cases 0, 1, 2, 3, default, 0; the chars are replaced
	 * in place and the result is interned.
	 */
	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x55;
				break;

			case 1:
				n ^= 0x47;
				break;

			case 2:
				n ^= 0x40;
				break;

			case 3:
				n ^= 0x43;
				break;

			default:
				n ^= 0x73;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * A single String used only as the assertion text in store.
    	 */
    	private static final String	labels;

    	public int getMessageType() {
    		return 5;
    	}

    	public Class getMessageClass() {
    		return HeartBeatMsg.class;
    	}

    	/**
    	 * Writes no bytes, so restore must read none; the call only checks that the runtime class
    	 * matches getMessageClass.
    	 */
    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		Assert.areEqual(getMessageClass(), message.getClass(), labels);
    	}

    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		return new HeartBeatMsg(session, id);
    	}

    	static {
    		labels = decodeString(prepareChars(""));
    	}
    	/**
    	 * Same pattern as the outer helper, with this class's own keys.
    	 */
    	private static char[] prepareChars(String text) {
    		char chs[] = text.toCharArray();
    		if (chs.length == 1)
    			chs[0] = (char) (chs[0] ^ 0x2c);
    		return chs;
    	}

    	private static String decodeString(char chs[]) {
    		int len = chs.length;
    		for (int i = 0; i < len; i++) {
    			char ch = chs[i];
    			int n = ch;
    			switch (i % 5) {
    			case 0:
    				n ^= 0x14;
    				break;

    			case 1:
    				n ^= 4;
    				break;

    			case 2:
    				n ^= 0x6d;
    				break;

    			case 3:
    				n ^= 0xb;
    				break;

    			default:
    				n ^= 0x2c;
    				break;
    			}
    			chs[i] = (char) n;
    		}

    		return new String(chs).intern();
    	}
    }

    public interface Handler extends EventHandler {
        void handle(HeartBeatMsg message);
    }
}
