/*
 * Holds one flag for verbose logging. Instances come from a flag, from another instance, or from
 * another instance overlaid with a Map keyed by the VERBOSE constant, which is unmasked when the
 * class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration {

	private boolean verbose;

	public static final String VERBOSE = decode(toMaskedChars(""));

	public LogConfiguration(boolean verbose) {
		setVerbose(verbose);
	}

	public LogConfiguration(LogConfiguration source) {
		// source must be non-null, since its getter is called directly.
		this(source.getVerbose());
	}

	public LogConfiguration(LogConfiguration source, Map map) {
		this(source);
		// A null map keeps the copied value unchanged.
		if (map == null) {
			return;
		}
		// The value must be a Boolean if present, or the cast throws ClassCastException; a missing
		// key gives null and keeps the copied flag.
		Boolean verb = ((Boolean) map.get(VERBOSE));
		if (verb != null) {
			// Unboxed only after the null check, so no NullPointerException arises here.
			setVerbose(verb);
		}
	}

	public LogConfiguration() {
	}

	public boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR.
			chars[0] ^= 0x60;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Key chosen by i % 5; positions 0 and 1 happen to use equal keys.
			switch (i % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 96;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
