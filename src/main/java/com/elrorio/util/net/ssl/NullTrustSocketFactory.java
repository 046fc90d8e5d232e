/*
 * Provides a javax.net.SocketFactory whose four createSocket overloads each pass the call to an
 * SSLSocketFactory. That SSLSocketFactory comes from an SSLContext built when the instance is
 * created. The context gets the protocol name held in the static field, no key managers, a single
 * NullTrustManager and a new SecureRandom. getDefault wraps construction so that checked failures
 * surface as a RuntimeException.
 */
package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class NullTrustSocketFactory extends SocketFactory {

	/**
	 * Set during field initialization, so a failing getInstance or init makes the constructor
	 * throw the checked exceptions it declares.
	 */
	private final SSLSocketFactory base = createContext().getSocketFactory();

	/**
	 * Static, so it is already set when an instance field initializer calls createContext with it.
	 */
	private static final String protocol = decodeText(toCharKey(""));

	public static SocketFactory getDefault() {
		try {
			return new NullTrustSocketFactory();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public NullTrustSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return base.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return base.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return base.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
		return base.createSocket(host, port, localHost, localPort);
	}

	private SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext instance = SSLContext.getInstance(protocol);
		// The empty KeyManager array gives the context no key material of its own, and trust
		// decisions go to the one NullTrustManager.
		instance.init(new KeyManager[0], new TrustManager[]{new NullTrustManager()}, new SecureRandom());
		return instance;
	}

	/**
	 * Changes the character with XOR 3 only when the input is exactly one character long; any
	 * other length is returned unchanged.
	 */
	private static char[] toCharKey(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 3);
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by position modulo 5 (0→60, 1→38, 2→23, 3→66,
	 * 4→3), so index 7 gives 7 % 5 = 2 and key 23; the result is interned.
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
				char c2 = (char) (ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? 3 : 66 : 23 : 38 : 60);
				charArray[i] = (char) (c ^ c2);
				i++;
			} else {
				return new String(charArray).intern();
			}
		}
	}

}
