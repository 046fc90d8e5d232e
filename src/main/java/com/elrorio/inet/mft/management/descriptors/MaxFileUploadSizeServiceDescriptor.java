/*
 * Holds a per-file upload size limit that setValue checks with Assert.greater against 0 and that
 * getValue replaces with DEFAULT_VALUE while not positive. messages, unmasked at class load,
 * supplies the Assert text and the toString result.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileUploadSizeServiceDescriptor implements ServiceDescriptor {

	/**
	 * 10 * 1024 * 1024 = 10485760 bytes.
	 */
	public static final long DEFAULT_VALUE = 10L * 1024L * 1024L;

	private long value;

	private static final String[] messages = new String[]{
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
	};

	public MaxFileUploadSizeServiceDescriptor(long value) {
		setValue(value);
	}

	public MaxFileUploadSizeServiceDescriptor() {
	}

	public long getValue() {
		// An unset field of 0 reads back as 10485760.
		return value > 0L ? value : DEFAULT_VALUE;
	}

	public void setValue(long value) {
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
			// Only a one-character input gets this extra XOR.
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Key chosen by i % 5, so positions 0 and 5 share a key.
			switch (i % 5) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
