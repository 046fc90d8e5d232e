/*
 * Requests up to a given number of lines of a named log from the server and keeps the returned
 * text for getLog2. The constructor checks that the name is non-null and the line count is not
 * negative. execute registers the request and reply assemblers, sends a GetLogMsg and stores the
 * text of the LogMsg reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetLogTask extends ManagerRequest {

	private static final ManagerMsgAssembler[] assemblers = {
			new GetLogMsg.Assembler(), new LogMsg.Assembler() };
	private final String logName;
	private final int maxLines;
	private String log;
	/**
	 * Built once at class load from an encoded literal, and used as the message for the range
	 * check on max_lines.
	 */
	private static final String rangeMessage = decodeString(decodeChars(""));

	public GetLogTask(EventContext event_context, String log_name, int max_lines) {
		super(event_context);

		Assert.notNull(log_name);
		logName = log_name;
		// Zero is accepted, and only negative counts fail the check.
		Assert.greaterOrEqual(max_lines, 0L, rangeMessage);
		maxLines = max_lines;
	}

	/**
	 * Once the task has been executed use this method to retrieve the log.
	 * 
	 * @return log contents
	 */
	public String getLog2() {
		// Stays null before execute runs, and also after a run whose exchange threw, because
		// execute clears it first.
		return log;
	}

	protected void execute() throws Exception {
		log = null;
		final Session session = getSession();
		registerAssemblers(session, assemblers);
		log = ((LogMsg) sendAndReceive(GetLogMsg.createOutgoing(session, logName, maxLines),
				LogMsg.class)).getLog();
	}

	/**
	 * Only a one-character input is altered, by XOR with a fixed value, and any other length comes
	 * back unchanged as the new array from toCharArray.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 33;
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five keys picked by its index modulo 5, so index 7
	 * uses the same key as index 2. The caller's array is modified, and the result is interned.
	 */
	private static String decodeString(final char[] s) {
		char[] chars = s;
		int charslength = chars.length;
		for (int i = 0; i < charslength; ++i) {
			int key;
			switch (i % 5) {
			case 0:
				key = 0x15;
				break;
			case 1:
				key = 0x45;
				break;
			case 2:
				key = 0x72;
				break;
			case 3:
				key = 0x10;
				break;
			default:
				key = 0x21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// s and chars are the same array, so the new String reflects the XORed characters.
		return (new String(s)).intern();
	}
}
