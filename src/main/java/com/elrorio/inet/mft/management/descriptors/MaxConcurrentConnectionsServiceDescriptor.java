/*
 * Holds a limit on concurrent connections. setValue passes the value to Assert.greater with
 * messages[0], and the constructor routes through it; getValue reports DEFAULT_VALUE while the
 * stored value is not positive, as with the no-argument constructor. toString returns messages[1],
 * unmasked at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxConcurrentConnectionsServiceDescriptor implements ServiceDescriptor {

	public static final int DEFAULT_VALUE = 1000;

	private int value;

	private static final String[] messages = new String[]{
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
	};

	public MaxConcurrentConnectionsServiceDescriptor(int value) {
		setValue(value);
	}

	public MaxConcurrentConnectionsServiceDescriptor() {
	}

	public int getValue() {
		// An unset field of 0 reads back as 1000.
		return value > 0 ? value : DEFAULT_VALUE;
	}

	public void setValue(int value) {
		Assert.greater(value, 0L, messages[0]);
		this.value = value;
	}

	public String toString() {
		return messages[1];
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR; others pass unchanged.
			chars[0] ^= 0x64;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Position i takes the key for i % 5, repeating every five characters.
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 100;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
