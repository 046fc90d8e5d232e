/*
 * Holds a name and a value, with four predefined instances built from constants run through
 * toCharArrayXor and then decodeXorString. The public constructor asserts that the name is not
 * null and that the value passes Assert.isValidString. The private constructor used for the
 * constants gives them an empty name. There are no setters, so a pair never changes after
 * construction.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class Token2 {
	public static final Token2 FIRST = new Token2(decodeXorString(toCharArrayXor(""))
			);
	public static final Token2 SECOND = new Token2(decodeXorString(toCharArrayXor(""
			)));
	public static final Token2 THIRD = new Token2(decodeXorString(toCharArrayXor(""
			)));
	public static final Token2 FOURTH = new Token2(decodeXorString(toCharArrayXor("")));

	private String name;
	private String value;

	public Token2(String name, String value) {
		Assert.notNull(name);
		Assert.isValidString(value);

		this.name = name;
		this.value = value;
	}

	/**
	 * The value still goes through the public constructor's isValidString check.
	 */
	private Token2(String value) {
		this("", value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	// Decodes an obfuscated string constant (first step).
	private static char[] toCharArrayXor(String str) {
		char[] chars = str.toCharArray();

		if (chars.length == 1) {
			// Only a one-character input changes, by XOR with 0x20.
			chars[0] = (char) ((short) chars[0] ^ 0x20);
			return chars;
		}

		return chars;
	}

	// Decodes an obfuscated string constant (second step).
	private static String decodeXorString(char[] chars) {
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			// Keys cycle by i % 5 through 108, 12, 60, 95, 32; for example, index 2 uses 60.
			chars[i] = (char) ((short) chars[i] ^
					(i % 5 == 0 ? 108 : i % 5 == 1 ? 12 : i % 5 == 2 ? 60 :
							i % 5 == 3 ? 95 : 32));
		}

		return new String(chars).intern();
	}
}
