/*
 * Holds three login-throttling settings: a maximum attempt count, a maximum timeout and a
 * restoring timeout. Setters pass each value to Assert first, with texts from the messages array,
 * and the constructor routes all three through those setters. Getters for the first two fall back
 * to the public defaults whenever the stored field is not positive, which is the case for an
 * instance built with the no-argument constructor.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor {

	public static final int DEFAULT_ATTEMPTS = 3;
	public static final long DEFAULT_TIMEOUT = 60000L;
	/**
	 * Unmasked at class initialization; entries 0 and 2 are passed to Assert by the setters and
	 * entry 1 is the toString text.
	 */
	private static final String[] messages = new String[]{
		decode(toMaskedChars("")),
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
	};

	private int maxAttempts;
	private long maxTimeout;
	private long restoringTimeout;

	public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
		setMaxAttempts(maxAttempts);
		setMaxTimeout(maxTimeout);
		setRestoringTimeout(restoringTimeout);
	}

	public IPAuthorizationServiceDescriptor() {
	}

	public int getMaxAttempts() {
		// A fresh instance holds 0 here, so it reports DEFAULT_ATTEMPTS, that is 3.
		return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
	}

	public void setMaxAttempts(int maxAttempts) {
		Assert.greater(maxAttempts, 0L, messages[0]);
		this.maxAttempts = maxAttempts;
	}

	public long getMaxTimeout() {
		// Same fallback: a stored 0 reads back as 60000.
		return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
	}

	public void setMaxTimeout(long maxTimeout) {
		Assert.greater(maxTimeout, 0L, messages[0]);
		this.maxTimeout = maxTimeout;
	}

	public long getRestoringTimeout() {
		// No fallback here: an unset value reads 0, and the setter's greaterOrEqual check admits 0
		// too.
		return restoringTimeout;
	}

	public void setRestoringTimeout(long restoringTimeout) {
		Assert.greaterOrEqual(restoringTimeout, 0L, messages[2]);
		this.restoringTimeout = restoringTimeout;
	}

	public String toString() {
		return messages[1];
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR; other lengths pass through
			// unchanged.
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Key chosen by i % 5, so positions 1 and 6 use the same key.
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
