/*
 * A pending message holding a non-negative timeout, shown in logs by a fixed name and a prefixed
 * decimal value. The constructor asserts timeout >= 0 with a message that includes the rejected
 * value, and accept dispatches to a TimeoutVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TimeoutCommand extends PendingMessage {
	private final long timeout;

	private static final String
	decodedStrings[] = {xorDecode(xorChars("")), xorDecode(xorChars("")),
			xorDecode(xorChars(""))};

	public TimeoutCommand(Session session, long timeout) {
		super(session);
		// Zero passes and -1 fails, with the message ending in -1. The message string is built
		// before the check, so it is built even for a valid value.
		Assert.greaterOrEqual(timeout, 0L, decodedStrings[2] + timeout);
		this.timeout = timeout;
	}

	public long getTimeout() {
		return this.timeout;
	}

	@Override
	public String getName() {
		return decodedStrings[0];
	}

	@Override
	public String getParametersString() {
		// A timeout of 500 prints as the prefix followed by 500, with no unit added.
		return decodedStrings[1] + this.timeout;
	}

	@Override
	protected void accept(EventHandler handler) {
		((TimeoutVisitor)handler).visit(this);
	}

    /**
     * A single-char input is XORed with a constant, and other lengths pass through unchanged.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
