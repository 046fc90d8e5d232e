/*
 * A PendingMessage that carries a count and a copy of a key-value map. The constructor copies the
 * given map into a new HashMap, so later changes to the caller's map do not reach this message.
 * getParametersString writes the id, the count and then each entry, with a separator between
 * entries. It passes 0L to the PendingMessage constructor, and its accept leaves the handler
 * untouched.
 */
package com.elrorio.inet;


import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParameterMapMessage extends PendingMessage {

	/**
	 * Owned copy, although getMap returns it directly, so callers can still change it.
	 */
	private final Map map;
	private final int count;

    private static final String[] strings;

    static {
        String[] values = new String[5];
        values[0] = decode(
                toKeyChars("")
        );
        values[1] = decode(
                toKeyChars("")
        );
        values[2] = decode(
                toKeyChars("")
        );
        values[3] = decode(
                toKeyChars("")
        );
        values[4] = decode(
                toKeyChars("")
        );
        strings = values;
    }

    public ParameterMapMessage(Session connection, int count, Map map) {
		super(connection, 0L);
		this.count = count;
		// A null map makes the HashMap copy constructor throw NullPointerException.
		this.map = new HashMap(map);
	}

	public int getCount() {
		return count;
	}

	public Map getMap() {
		return map;
	}

	@Override
	public String getName() {
        return strings[4];
	}

	@Override
	public String getParametersString() {
		// With id 3, count 2 and entries a=1 and b=2, the output is strings[0], "3", strings[3],
		// "2", strings[2], then key a and value 1, strings[1], then key b and value 2. Entry order
		// follows HashMap iteration, not insertion order.
		StringBuffer output = new StringBuffer(strings[0]).append(id);
		output.append(
                strings[3]
        ).append(count);
		output.append(
                strings[2]
        );
		int i = 0;
		Iterator entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			// i counts the entries already written, so strings[1] appears only between entries and
			// never before the first one.
			if (i++ > 0) {
				output.append(
                        strings[1]
                );
			}
			Map.Entry entry = (Map.Entry) entries.next();
			output.append(entry.getKey()).append("")
					.append(entry.getValue());
		}
		output.append("");
		return output.toString();
	}

	/**
	 * Returns null rather than an empty list.
	 */
	protected List getChildren() {
		return null;
	}

	/**
	 * accept does nothing, so no handler receives this message through it.
	 */
	@Override
	protected void accept(EventHandler handler) {
	}

    /**
     * Only a one-char input is flipped with 0x58; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x58);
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
                    key = 102;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
