/*
 * Gives java.beans encoding a delegate built from a fixed list of property names.
 * DefaultPersistenceDelegate reads those properties from the bean and passes their values, in list
 * order, to a matching constructor. The names come from a static table decoded at class load.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

public final class PropertiesPersistenceDelegate extends DefaultPersistenceDelegate {

	//region Strings
	private static final String[] strings;

	static {
		strings = new String[]{
			decode(toXorChars("")), // 0
			decode(toXorChars("")), // 1
			decode(toXorChars("")), // 2
			decode(toXorChars("")), // 3
			decode(toXorChars("")) // 4
		};
	}
	//endregion

	public PropertiesPersistenceDelegate() {
		// The order 1, 4, 3, 0, 2 sets the constructor argument order. Reordering it feeds a
		// property into the wrong parameter.
		super(new String[]{strings[1], strings[4], strings[3], strings[0], strings[2]});
	}

	//region Xor decoding
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) chars[0] ^= (char) 0x38;
		return chars;
	}

	private static String decode(char[] key) {
		for (int i = 0, l = key.length; i < l; i++) {
			char c;
			switch (i % 5) {
				case 0:
					c = 79;
					break;
				case 1:
					c = 31;
					break;
				case 2:
					c = 35;
					break;
				case 3:
					c = 111;
					break;
				default:
					c = 56;
					break;
			}
			key[i] = (char) (key[i] ^ c);
		}
		return new String(key).intern();
	}
	//endregion
}
