/*
 * A ClassNameCellRenderer whose no-argument constructor passes its superclass one fixed key,
 * decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

class DefaultResourcePanel extends ClassNameCellRenderer
{
	private static final String titleKey;

  static {
		titleKey = xorDecode(xorChars(""));
	}

	public DefaultResourcePanel() {
		super(titleKey);
	}

	/**
	 * A one-character input is pre-XORed with 0x27, which is also the fifth key of xorDecode.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x27;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String xorDecode(char[] chars) {
		// Keys by index mod 5 are 0x37, 0x2e, 0x62, 0x49 and 0x27, applied in place. For example,
		// index 9 uses 0x27. The result is interned.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x37;
					break;
				}
				case 1: {
					ch ^= 0x2e;
					break;
				}
				case 2: {
					ch ^= 0x62;
					break;
				}
				case 3: {
					ch ^= 0x49;
					break;
				}
				default: {
					ch ^= 0x27;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}
}
