/*
 * A Resource2 value that pairs a name with a length. Both are checked once in the constructor and
 * never change afterwards. When GuardFlags.resourceGuard is nonzero at construction, building a
 * resource also increments the shared static AbstractEvent.counter.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class SizedResource implements Resource2 {

	private String name;
	private long length;

    /**
     * Message handed to Assert when the length is negative.
     */
    private final static String RANGE_MESSAGE;

    static {
        String keyChars = "";
        RANGE_MESSAGE = decode(toKeyChars(keyChars));
    }

    public SizedResource(String name, long length) {
		// The flag is read once, before validation, and decides the counter update after the
		// fields are set.
		int guard = GuardFlags.resourceGuard;
		Assert.isValidString(name);
		// A negative length fails here before any field is set; zero is accepted.
		Assert.greaterOrEqual(length, 0L, RANGE_MESSAGE);
		this.name = name;
		this.length = length;
		if (guard != 0) {
			// Reads, increments and writes back the shared static counter, one step per resource
			// built.
			int count = AbstractEvent.counter;
			count++;
			AbstractEvent.counter = count;
		}
	}

	public String getName() {
		return name;
	}

	public long getLength() {
		return length;
	}

    /**
     * Only a one-char input is flipped with 0x1B; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x1B);
        }

        return chars;
    }

    // XORs every char with a key that cycles over five values
    private static String decode(char[] chars) {
        // i % 5 picks the key, so positions 0, 5 and 10 share one key. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
