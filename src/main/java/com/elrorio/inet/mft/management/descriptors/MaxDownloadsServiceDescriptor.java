/*
 * Holds a download quota: a byte limit, a reset period, the bytes transferred so far and the time
 * of the next reset. The full constructor routes all four through setters that check with Assert;
 * the two-argument form starts both counters at 0. Limit and period fall back to defaults while
 * not positive, but the two counters are returned as stored.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxDownloadsServiceDescriptor implements ServiceDescriptor {

	/**
	 * 100 * 1024 * 1024 = 104857600 bytes.
	 */
	public static final long DEFAULT_VALUE = 100L * 1024L * 1024L;
	/**
	 * 10 * 24 * 60 * 60 * 1000 = 864000000, ten days if counted in milliseconds.
	 */
	public static final long DEFAULT_PERIOD = 10L * 24L * 60L * 60L * 1000L;
	private long value;
	private long resetPeriod;
	private long transferredBytes;
	private long nextResetTime;
	private static final String[] messages = new String[]{
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
	};

	public MaxDownloadsServiceDescriptor(long value, long period, long transferredBytes, long nextResetTime) {
		setValue(value);
		setResetPeriod(period);
		setTransferredBytes(transferredBytes);
		setNextResetTime(nextResetTime);
	}

	public MaxDownloadsServiceDescriptor(long value, long period) {
		this(value, period, 0L, 0L);
	}

	public MaxDownloadsServiceDescriptor() {
	}

	public long getValue() {
		// A stored 0 from the no-argument constructor reads as 104857600.
		return value > 0L ? value : DEFAULT_VALUE;
	}

	public void setValue(long value) {
		// Every setter here passes messages[0] to Assert.
		Assert.greater(value, 0L, messages[0]);
		this.value = value;
	}

	public long getResetPeriod() {
		return resetPeriod > 0L ? resetPeriod : DEFAULT_PERIOD;
	}

	public void setResetPeriod(long resetPeriod) {
		Assert.greater(resetPeriod, 0L, messages[0]);
		this.resetPeriod = resetPeriod;
	}

	public long getTransferredBytes() {
		// No fallback: 0 is both the initial value and an allowed one.
		return transferredBytes;
	}

	public void setTransferredBytes(long transferredBytes) {
		Assert.greaterOrEqual(transferredBytes, 0L, messages[0]);
		this.transferredBytes = transferredBytes;
	}

	public long getNextResetTime() {
		// No fallback; 0 is accepted by the setter's greaterOrEqual check.
		return nextResetTime;
	}

	public void setNextResetTime(long nextResetTime) {
		Assert.greaterOrEqual(nextResetTime, 0L, messages[0]);
		this.nextResetTime = nextResetTime;
	}

	public String toString() {
		return messages[1];
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR.
			chars[0] ^= 0x32;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Key chosen by i % 5, cycling along the string.
			switch (i % 5) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 50;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
