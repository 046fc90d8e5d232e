/*
 * Builds SSLContext instances from either a private key with its certificate chain or a ready
 * KeyStore, using the factories and provider named by an SSLParameters object. The key-and-chain
 * overload first puts the key, the chain and any extra certificates into a new KeyStore. It then
 * hands that store to the store overload, which makes key managers from it and, unless trustAll is
 * set, trust managers from the same store. With trustAll it uses a shared array holding one
 * NullTrustManager. initDefaultParameters can replace DEFAULT_PARAMETERS from a properties file,
 * and failures reach callers as CreationException.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.serialization.FileSource;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextTools {

	public static SSLParameters DEFAULT_PARAMETERS = new SSLParameters();
	private static final TrustManager[] TRUST_ALL_MANAGERS = new TrustManager[]{new NullTrustManager()};
	public static int pendingCount;

	private static final String[] labels = new String[]{decodeText(toCharKey("")), decodeText(toCharKey("")), decodeText(toCharKey("")), decodeText(toCharKey(""))};

	/**
	 * Keeps the current defaults when the file is not readable, and logs rather than throws on any
	 * failure, so DEFAULT_PARAMETERS stays as it was.
	 */
	public static void initDefaultParameters(String path) {
		try {
			SSLParametersFile file = new SSLParametersFile(new FileSource(path));
			if (file.readAllowed()) {
				DEFAULT_PARAMETERS = file.read();
			}
		} catch (Exception e) {
			Logger.getLogger(labels[2]).log(Level.WARNING, labels[3], e);
		}
	}


	public static SSLContext createContext(String protocol, PrivateKey key, Certificate[] chain, Certificate[] extraCertificates, SSLParameters parameters, boolean trustAll) throws SSLContextTools.CreationException {
		try {
			// The key entry is stored with an empty char array as its password, which matches the
			// empty string handed on here for the key manager to unlock it.
			return createContext(protocol, createKeyStore(labels[0], key, chain, extraCertificates, parameters.getKeystoreProvider()), "", parameters, trustAll);
		} catch (SSLContextTools.CreationException e) {
			throw e;
		} catch (Exception e) {
			throw new SSLContextTools.CreationException(e);
		}
	}

	public static SSLContext createContext(String protocol, KeyStore store, String password, SSLParameters parameters, boolean trustAll) throws SSLContextTools.CreationException {
		// Read once into a local; when it is nonzero, a successful call adds one to
		// AbstractEvent.pendingEvents.
		int pendingCount = SSLContextTools.pendingCount;
		SSLContext context;
		try {
			KeyManagerFactory keyManagerFactory = parameters.getKeyManagerFactory();
			keyManagerFactory.init(store, password.toCharArray());
			KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
			TrustManager[] managers = TRUST_ALL_MANAGERS;
			if (!trustAll) {
				TrustManagerFactory trustManagerFactory = parameters.getTrustManagerFactory();
				// Initialized from the same store that supplied the key, so with trustAll false
				// the certificate entries in that store decide which peers are accepted.
				trustManagerFactory.init(store);
				managers = trustManagerFactory.getTrustManagers();
			}
			// The protocol is requested from the provider named in the parameters, so a provider
			// without that protocol fails here and the failure becomes a CreationException.
			context = parameters.getContext(protocol);
			context.init(keyManagers, managers, new SecureRandom());
		} catch (Exception e) {
			throw new SSLContextTools.CreationException(e);
		}
		if (pendingCount != 0) {
			int i = AbstractEvent.pendingEvents + 1;
			AbstractEvent.pendingEvents = i;
		}
		return context;
	}

	/**
	 * Extra certificates are stored under their index as alias ("0", "1" and so on), and a null
	 * array adds none. When pendingCount is nonzero, the loop stops after the first extra
	 * certificate.
	 */
	private static KeyStore createKeyStore(String alias, PrivateKey key, Certificate[] chain, Certificate[] extraCertificates, String keystoreProvider) throws Exception {
		int pendingCount = SSLContextTools.pendingCount;
		KeyStore store = KeyStoreTools.create(labels[1], "", keystoreProvider);
		store.setKeyEntry(alias, key, new char[0], chain);
		int i = 0;
		while (extraCertificates != null && i < extraCertificates.length) {
			store.setCertificateEntry(Integer.toString(i), extraCertificates[i]);
			i++;
			if (pendingCount != 0) {
				break;
			}
		}
		return store;
	}

	/**
	 * Changes the character with XOR 28 only when the input is exactly one character long.
	 */
	private static char[] toCharKey(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 28);
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by position modulo 5 (0→19, 1→44, 2→31,
	 * 3→100, 4→28), so index 3 uses 100; the result is interned.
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
				char c2 = (char) (ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? 28 : 100 : 31 : 44 : 19);
				charArray[i] = (char) (c ^ c2);
				i++;
			} else {
				return new String(charArray).intern();
			}
		}
	}


	/**
	 * Thrown when an SSL context can't be created.
	 */
	public static class CreationException extends Exception {

		public CreationException(Throwable cause) {
			super(cause);
		}

	}

}
