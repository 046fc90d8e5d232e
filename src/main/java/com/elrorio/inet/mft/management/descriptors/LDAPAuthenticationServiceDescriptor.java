/*
 * Holds settings for searching an LDAP directory: host, port, bind and search DNs, password, base
 * DN, filter, account template, a hasher class name and an SSL flag. Most getters replace a null
 * field with "" and an unset port with DEFAULT_PORT, and the copy constructor mixes those getters
 * with raw field reads, so a copy can store defaults the source only reported. getHasher turns the
 * stored class name into a new Hasher instance by reflection on each call.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

	public static final int DEFAULT_PORT = 389;
	private String host;
	private int port;
	private String userDN;
	private String searchUserDN;
	private String password;
	private String baseDN;
	private String filter;
	private String accountTemplate;
	private String hasherClassName;
	private boolean useSsl;

	public LDAPAuthenticationServiceDescriptor(String host, int port, String userDN, String searchUserDN,
											   String password, String baseDN, String filter,
											   String accountTemplate, String hasher, boolean useSsl) {
		setHost(host);
		setPort(port);
		setUserDN(userDN);
		setSearchUserDN(searchUserDN);
		setPassword(password);
		setBaseDN(baseDN);
		setFilter(filter);
		setAccountTemplate(accountTemplate);
		setHasherClassName(hasher);
		setUseSsl(useSsl);
	}

	public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor source) {
		// Port and the DN, password and filter values come through getters, so a source port of 0
		// is copied as 389 and a null filter as ""; host, accountTemplate, hasherClassName and
		// useSsl are read raw, so a never-set host reaches setHost as null.
		this(source.host, source.getPort(), source.getUserDN(), source.getSearchUserDN(), source.getPassword(),
				source.getBaseDN(), source.getFilter(), source.accountTemplate, source.hasherClassName, 
				source.useSsl);
	}
	
	public LDAPAuthenticationServiceDescriptor() {
	}

	public String getHost() {
		return host != null ? host : "";
	}

	public void setHost(String host) {
		Assert.isValidString(host);
		this.host = host;
	}

	public int getPort() {
		return port > 0 ? port : DEFAULT_PORT;
	}

	public void setPort(int port) {
		// Checked by Assert.isValidPort rather than an explicit range.
		Assert.isValidPort(port);
		this.port = port;
	}

	public String getUserDN() {
		return userDN != null ? userDN : "";
	}

	public void setUserDN(String userDN) {
		Assert.notNull(userDN);
		this.userDN = userDN;
	}

	public String getSearchUserDN() {
		// Falls back to the raw userDN field, not getUserDN, so it returns null when neither DN
		// was set.
		return searchUserDN != null ? searchUserDN : userDN;
	}

	/**
	 * The argument is stored in searchUserDN; userDN is left untouched.
	 */
	public void setSearchUserDN(String userDN) {
		Assert.notNull(userDN);
		this.searchUserDN = userDN;
	}

	public String getPassword() {
		return password != null ? password : "";
	}

	public void setPassword(String password) {
		Assert.notNull(password);
		this.password = password;
	}

	public String getBaseDN() {
		return baseDN != null ? baseDN : "";
	}

	public void setBaseDN(String baseDN) {
		Assert.notNull(baseDN);
		this.baseDN = baseDN;
	}

	public String getFilter() {
		return filter != null ? filter : "";
	}

	public void setFilter(String filter) {
		Assert.notNull(filter);
		this.filter = filter;
	}

	public String getAccountTemplate() {
		return accountTemplate;
	}

	public void setAccountTemplate(String accountTemplate) {
		this.accountTemplate = accountTemplate;
	}

	public String getHasherClassName() {
		// Returns "" for null, while getHasher checks the raw field.
		return hasherClassName != null ? hasherClassName : "";
	}

	public void setHasherClassName(String hasher) {
		this.hasherClassName = hasher;
	}

	public Hasher getHasher() throws Exception {
		// A blank or null name gives null; otherwise the class is loaded by name, built with its
		// no-argument constructor and cast, and any exception from loading, construction or the
		// cast reaches the caller.
		return StringTools.isValidString(hasherClassName) ? (Hasher) 
				Class.forName(hasherClassName).newInstance() : null;
	}
	
	public boolean getUseSsl() {
		return useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}
	
	/**
	 * Unmasked once at class initialization and returned by toString.
	 */
	private static final String description = decode(toMaskedChars(""));


	public String toString() {
		return description;
	}

	public void setAccountsDirectory(String s) {
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR.
			chars[0] ^= 0x10;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Key chosen by i % 5, so positions 2 and 7 share a key.
			switch (i % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 16;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
