/*
 * Stores SSLParameters as java.util.Properties through a PropertiesFile over the given DataSource,
 * forwarding readAllowed and writeAllowed to it. write always stores provider and algorithm, and
 * stores the keystore provider only when it is set. read fills any missing key from the current
 * SSLParameters defaults and trims algorithm and provider. The property key names are static
 * constants built by decodeText.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class SSLParametersFile implements DataFile<SSLParameters> {

	private final DataFile<Properties> base;
	private static final String prefix = decodeText(toCharKey(""));
	private static final String ALGORITHM = decodeText(toCharKey(""));
	private static final String KEYSTORE_PROVIDER = decodeText(toCharKey(""));
	private static final String PROVIDER = decodeText(toCharKey(""));

	public SSLParametersFile(DataSource source) {
		base = new PropertiesFile(source);
	}

	public boolean writeAllowed() {
		return base.writeAllowed();
	}

	public boolean readAllowed() {
		return base.readAllowed();
	}

	public void write(SSLParameters parameters) throws IOException {
		Properties properties = new Properties();
		properties.setProperty(PROVIDER, parameters.getProvider());
		properties.setProperty(ALGORITHM, parameters.getAlgorithm());
		// the keystore provider is optional; read() falls back to the default when it is absent
		if (parameters.getKeystoreProvider() != null) {
			properties.setProperty(KEYSTORE_PROVIDER, parameters.getKeystoreProvider());
		}
		base.write(properties);
	}

	public SSLParameters read() throws IOException {
		Properties properties = base.read();
		// The keystore provider is passed untrimmed, and when its key is missing it takes
		// DEFAULT_KEYSTORE_PROVIDER, which may be null.
		return new SSLParameters(properties.getProperty(ALGORITHM, SSLParameters.DEFAULT_ALGORITHM).trim(), properties.getProperty(PROVIDER, SSLParameters.DEFAULT_PROVIDER).trim(), properties.getProperty(KEYSTORE_PROVIDER, SSLParameters.DEFAULT_KEYSTORE_PROVIDER));
	}

	@Override
	public String toString() {
		// Places the PropertiesFile's own text between the prefix and a closing brace.
		return prefix + base + '}';
	}

	/**
	 * Changes the character with XOR 58 only when the input is exactly one character long.
	 */
	private static char[] toCharKey(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 58);
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by position modulo 5 (0→100, 1→92, 2→40,
	 * 3→47, 4→58), so index 1 uses 92; the result is interned.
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
				char c2 = (char) (ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? 58 : 47 : 40 : 92 : 100);
				charArray[i] = (char) (c ^ c2);
				i++;
			} else {
				return new String(charArray).intern();
			}
		}
	}

}
