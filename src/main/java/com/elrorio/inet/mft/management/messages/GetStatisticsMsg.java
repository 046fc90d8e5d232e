/*
 * Defines a request message carrying one domain name alongside its session and id. createOutgoing
 * takes a new id from a GetIdRequest fired on the session. The nested Assembler, under type code
 * 80, writes the domain name as one string with BinaryIo and reads it back in restore, passing the
 * same label both ways. Restored and newly built messages both go through the constructor's null
 * check. Handler receives the message through accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetStatisticsMsg extends ManagerMsg {

	/**
	 * The only payload field; it is checked for null before it is stored and is never reassigned.
	 */
	private final String 			domainName;
	private static final String[]	labels;
	
	/**
	 * The id comes from a GetIdRequest fired on this session; the caller supplies only the domain
	 * name.
	 */
	public static GetStatisticsMsg createOutgoing(Session session, String domainName) {
		GetIdRequest idRequest = new GetIdRequest(session);
		return new GetStatisticsMsg(session, idRequest.fire().getId(), domainName);
	}

	public GetStatisticsMsg(Session session, long id, String domainName) {
		super(session, id);
		// Checked before assignment, so the object never holds a null name, whether it was built
		// here or by Assembler.restore.
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}

	@Override
	public String getName() {
		return labels[0];
	}

	@Override
	public String getParametersString() {
		// Reports only the id, not the domain name.
		return labels[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((GetStatisticsMsg.Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	/**
	 * Only a one-character input is pre-XORed, with the key decodeString uses at positions 4, 9
	 * and so on; other lengths are returned untouched.
	 */
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x28);
		return chs;
	}

	/**
	 * XORs each character in place with a key picked by index mod 5, so indexes 0 and 5 share a
	 * key; the result is interned.
	 */
	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x1f;
				break;

			case 1:
				n ^= 0x5e;
				break;

			case 2:
				n ^= 0x14;
				break;

			case 3:
				n ^= 2;
				break;

			default:
				n ^= 0x28;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Passed to both writeString and readString, so the writer and reader stay paired on the
    	 * same label.
    	 */
    	private static final String	domainNameLabel;

    	public int getMessageType() {
    		return 80;
    	}

    	public Class getMessageClass() {
    		return GetStatisticsMsg.class;
    	}

    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		GetStatisticsMsg typedMessage = (GetStatisticsMsg) message;
    		// The cast requires a GetStatisticsMsg; writing exactly one string here must match the
    		// single read in restore.
    		BinaryIo.writeString(typedMessage.getDomainName(), domainNameLabel, output);
    	}

    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		// Reads the single string written by store; if store writes more fields, matching
    		// reads must be added here in the same order.
    		String domainName = BinaryIo.readString(input, domainNameLabel);
    		return new GetStatisticsMsg(session, id, domainName);
    	}

    	static {
    		// Set once when Assembler is initialised, before any store or restore call can run.
    		domainNameLabel = decodeString(prepareChars(""));
    	}
    	private static char[] prepareChars(String text) {
    		char chs[] = text.toCharArray();
    		if (chs.length == 1)
    			chs[0] = (char) (chs[0] ^ 0x5b);
    		return chs;
    	}

    	private static String decodeString(char chs[]) {
    		int len = chs.length;
    		for (int i = 0; i < len; i++) {
    			char ch = chs[i];
    			int n = ch;
    			switch (i % 5) {
    			case 0:
    				n ^= 0x2f;
    				break;

    			case 1:
    				n ^= 9;
    				break;

    			case 2:
    				n ^= 0xc;
    				break;

    			case 3:
    				n ^= 0x38;
    				break;

    			default:
    				n ^= 0x5b;
    				break;
    			}
    			chs[i] = (char) n;
    		}

    		return new String(chs).intern();
    	}
    }

    public interface Handler extends EventHandler {
        void handle(GetStatisticsMsg message);
    }
}
