/*
 * Holds three values: an algorithm name used for key and trust manager factories, a provider name
 * used for those factories and for SSLContext, and an optional keystore provider name passed on
 * when a KeyStore is created. The no-argument constructor copies the public static defaults at the
 * moment it runs, so changing them later affects only new instances. toString joins all three
 * values with labels.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLParameters {

	public static String DEFAULT_ALGORITHM = decodeText(toCharKey(""));
	public static String DEFAULT_PROVIDER = decodeText(toCharKey(""));
	public static String DEFAULT_KEYSTORE_PROVIDER = null;

	private String algorithm;
	private String provider;
	private String keystoreProvider;

	private static final String[] labels = new String[]{decodeText(toCharKey("")), decodeText(toCharKey("")), decodeText(toCharKey(""))};

	/**
	 * Provider and algorithm go through Assert.isValidString, but keystoreProvider is stored
	 * unchecked and may be null.
	 */
	public SSLParameters(String algorithm, String provider, String keystoreProvider) {
		Assert.isValidString(provider);
		this.provider = provider;
		Assert.isValidString(algorithm);
		this.algorithm = algorithm;
		this.keystoreProvider = keystoreProvider;
	}

	public SSLParameters() {
		this(DEFAULT_ALGORITHM, DEFAULT_PROVIDER, DEFAULT_KEYSTORE_PROVIDER);
	}

	public String getProvider() {
		return provider;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getKeystoreProvider() {
		return keystoreProvider;
	}

	/**
	 * Each call returns a new factory, so every context gets managers from a factory that has not
	 * been initialized before.
	 */
	public KeyManagerFactory getKeyManagerFactory() throws Exception {
		return KeyManagerFactory.getInstance(algorithm, provider);
	}

	public TrustManagerFactory getTrustManagerFactory() throws Exception {
		return TrustManagerFactory.getInstance(algorithm, provider);
	}

	public SSLContext getContext(String protocol) throws Exception {
		return SSLContext.getInstance(protocol, provider);
	}

	@Override
	public String toString() {
		// Besides building the text, adds one to SSLContextTools.pendingCount when
		// AbstractEvent.pendingEvents is nonzero.
		int pendingCount = SSLContextTools.pendingCount;
		String text = labels[0] + algorithm + '\'' + labels[2] + provider + '\'' + labels[1] + keystoreProvider + '\''
				+ '}';
		if (AbstractEvent.pendingEvents != 0) {
			SSLContextTools.pendingCount = pendingCount + 1;
		}
		return text;
	}

	/**
	 * Changes the character with XOR 112 only when the input is exactly one character long.
	 */
	private static char[] toCharKey(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 112);
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by position modulo 5 (0→55, 1→44, 2→67, 3→70,
	 * 4→112), so index 5 wraps back to 55; the result is interned.
	 */
	private static String decodeText(char[] chars) {
		int length;
		int i = 0;
		char[] charArray = chars;
		while (true) {
			length = charArray.length;
			if (length > i) {
				int ordinal = i % 5;
				char c = charArray[i];
				char c2 = (char) (ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? 112 : 70 : 67 : 44 : 55);
				charArray[i] = (char) (c ^ c2);
				i++;
			} else {
				return new String(charArray).intern();
			}
		}
	}

}
