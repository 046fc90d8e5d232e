/*
 * Holds a per-file download size limit that setValue checks with Assert.greater against 0 and that
 * getValue replaces with DEFAULT_VALUE while not positive. The messages array, unmasked at class
 * load, supplies the Assert text and the toString result.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileDownloadSizeServiceDescriptor implements ServiceDescriptor {

	/**
	 * 10 * 1024 * 1024 = 10485760 bytes.
	 */
	public static final long DEFAULT_VALUE = 10L * 1024L * 1024L;

	private static final String[] messages = new String[]{
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
	};
	private long value;

	public MaxFileDownloadSizeServiceDescriptor(long value) {
		setValue(value);
	}

	public MaxFileDownloadSizeServiceDescriptor() {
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
			chars[0] ^= 0x17;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Key chosen by i % 5, repeating every five characters.
			switch (i % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 23;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
