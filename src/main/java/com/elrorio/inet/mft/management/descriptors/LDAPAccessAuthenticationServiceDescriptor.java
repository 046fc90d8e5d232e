/*
 * Holds connection settings for an LDAP server that binds users from a DN pattern: host, port,
 * pattern, account template, an SSL flag and an empty-password flag. The full constructor routes
 * each argument through its setter, so host goes to Assert.isValidString, port to a 1 to 65535
 * range check and the pattern to Assert.notNull. Getters replace a null host or pattern with ""
 * and an unset port with DEFAULT_PORT, while the account template is returned as stored.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

	public static final int DEFAULT_PORT = 389;
	private String host;
	private int port;
	private String userDNPattern;
	private String accountTemplate;
	private boolean useSsl;
	private boolean emptyPasswordAllowed;

	/**
	 * Unmasked at class load; entry 0 is the port range message and entry 1 the toString text.
	 */
	private static final String[] messages = new String[]{
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
	};

	public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern,
													 String accName, boolean useSsl, boolean emptyPassword) {
		setHost(host);
		setPort(port);
		setUserDNPattern(userDNPattern);
		setAccountTemplate(accName);
		setUseSsl(useSsl);
		setEmptyPasswordAllowed(emptyPassword);
	}

	public LDAPAccessAuthenticationServiceDescriptor() {
	}

	public String getHost() {
		return host != null ? host : "";
	}

	public void setHost(String host) {
		Assert.isValidString(host);
		this.host = host;
	}

	public int getPort() {
		// port is 0 only if never set, because setPort checks a range that starts at 1; then 389
		// is returned.
		return port > 0 ? port : DEFAULT_PORT;
	}

	public void setPort(int port) {
		Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
		this.port = port;
	}

	public String getUserDNPattern() {
		return userDNPattern != null ? userDNPattern : "";
	}

	public void setUserDNPattern(String userDNPattern) {
		Assert.notNull(userDNPattern);
		this.userDNPattern = userDNPattern;
	}

	public String getAccountTemplate() {
		// No fallback: null when never set.
		return accountTemplate;
	}

	public void setAccountTemplate(String accountTemplate) {
		this.accountTemplate = accountTemplate;
	}

	public boolean getUseSsl() {
		return useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	public boolean getEmptyPasswordAllowed() {
		return emptyPasswordAllowed;
	}

	public void setEmptyPasswordAllowed(boolean emptyPassword) {
		this.emptyPasswordAllowed = emptyPassword;
	}

	public String toString() {
		return messages[1];
	}

	public void setAccountsDirectory(String s) {
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input gets this extra XOR.
		if (chars.length == 1) {
			chars[0] ^= 0x61;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Key chosen by i % 5 and repeated every five characters.
			switch (i % 5) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
