/*
 * Holds an array of IP access rules, set through the constructor or setRules, which first passes
 * the array to Assert.notNull. When no array was ever stored, getRules builds a new two-rule array
 * from unmasked text constants on each call, so edits to that returned array are not kept.
 * toString and the default rules both read the static messages array, filled once at class
 * initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class IPAccessServiceDescriptor implements ServiceDescriptor {

	private IPAccessRule[] rules;

	public IPAccessServiceDescriptor(IPAccessRule[] rules) {
		setRules(rules);
	}

	public IPAccessServiceDescriptor() {
	}

	public IPAccessRule[] getRules() {
		// rules stays null only after the no-argument constructor with no later setRules; both
		// default rules share messages[2] and true.
		return rules != null ? rules : new IPAccessRule[] {new IPAccessRule(messages[3], messages[2], true), new IPAccessRule(messages[1], messages[2], true)};
	}

	public void setRules(IPAccessRule[] rules) {
		Assert.notNull(rules);
		// Stores the caller's array itself, so later changes the caller makes to it show through
		// getRules.
		this.rules = rules;
	}

	private static final String[] messages = new String[]{
		decode(toMaskedChars("")),
		decode(toMaskedChars("")),
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
	};

	public String toString() {
		return messages[0];
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input is XORed here; other lengths pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x55;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Position i takes the key for i % 5, so the five keys cycle along the string.
			switch (i % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
