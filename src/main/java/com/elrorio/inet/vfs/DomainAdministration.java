/*
 * Holds one domain's administration settings: an optional cap held as a nullable Integer, a
 * nullable directory string, and five boolean switches. The copy constructor duplicates every
 * field. toString joins the fields with entries of a static strings table that is built once when
 * the class loads, by passing each literal through toXorChars and then decode.
 */
package com.elrorio.inet.vfs;

public class DomainAdministration {

	/* properties */
	private Integer maxOwnedCount;
	private boolean manageNonOwned;
	private boolean allowGroupAssignment;
	private boolean allowResourceMapping;
	private String restrictDir;
	private boolean shareQuotas;
	private boolean allowSetPhoneAuth;

	//region Strings
	private static final String[] strings;

	static {
		// Each entry is decoded once, at class load. toString picks entries by index, so
		// reordering this array changes its output.
		strings = new String[]{
			decode(toXorChars("")), // 0
			decode(toXorChars("")), // 1
			decode(toXorChars("")), // 2
			decode(toXorChars("")), // 3
			decode(toXorChars("")), // 4
			decode(toXorChars("")), // 5
			decode(toXorChars("")) // 6
		};
	}
	//endregion

	public DomainAdministration() {
	}

	/**
	 * Integer and String are immutable, so this field-by-field copy shares no mutable state with
	 * other. A null other throws NullPointerException.
	 */
	public DomainAdministration(DomainAdministration other) {
		this.maxOwnedCount = other.maxOwnedCount;
		this.manageNonOwned = other.manageNonOwned;
		this.allowGroupAssignment = other.allowGroupAssignment;
		this.allowResourceMapping = other.allowResourceMapping;
		this.restrictDir = other.restrictDir;
		this.shareQuotas = other.shareQuotas;
		this.allowSetPhoneAuth = other.allowSetPhoneAuth;
	}

	/**
	 * Returns null until the setter is called, because the no-argument constructor leaves the
	 * field unset. Callers that unbox it must check for null first.
	 */
	public Integer getMaxOwnedCount() {
		return maxOwnedCount;
	}

	public void setMaxOwnedCount(Integer maxOwnedCount) {
		this.maxOwnedCount = maxOwnedCount;
	}

	public boolean isManageNonOwned() {
		return manageNonOwned;
	}

	public void setManageNonOwned(boolean manageNonOwned) {
		this.manageNonOwned = manageNonOwned;
	}

	public boolean isAllowGroupAssignment() {
		return allowGroupAssignment;
	}

	public void setAllowGroupAssignment(boolean allowGroupAssignment) {
		this.allowGroupAssignment = allowGroupAssignment;
	}

	public boolean isAllowResourceMapping() {
		return allowResourceMapping;
	}

	public void setAllowResourceMapping(boolean allowResourceMapping) {
		this.allowResourceMapping = allowResourceMapping;
	}

	public String getRestrictDir() {
		return restrictDir;
	}

	/**
	 * Unlike the path setters elsewhere in this package, this one accepts null and does no
	 * normalising.
	 */
	public void setRestrictDir(String restrictDir) {
		this.restrictDir = restrictDir;
	}

	public boolean isShareQuotas() {
		return shareQuotas;
	}

	public void setShareQuotas(boolean shareQuotas) {
		this.shareQuotas = shareQuotas;
	}

	public boolean isAllowSetPhoneAuth() {
		return allowSetPhoneAuth;
	}

	public void setAllowSetPhoneAuth(boolean allowSetPhoneAuth) {
		this.allowSetPhoneAuth = allowSetPhoneAuth;
	}

	@Override
	public String toString() {
		// Uses entries in the index order 6, 3, 1, 0, 4, 5, 2. A null maxOwnedCount or restrictDir
		// is appended as the text null, and the builder grows past its starting capacity of 10 as
		// needed.
		return (new StringBuilder(10)).append(strings[6]).append(maxOwnedCount)
			.append(strings[3]).append(manageNonOwned).append(strings[1]).append(allowGroupAssignment)
			.append(strings[0]).append(allowResourceMapping).append(strings[4]).append(restrictDir)
			.append('\'').append(strings[5]).append(shareQuotas).append(strings[2]).append(allowSetPhoneAuth)
			.append('}').toString();
	}

	//region Xor decoding
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		// Only a one-character array gets this extra XOR with 0x6a. Empty and longer arrays pass
		// through unchanged.
		if (chars.length == 1) chars[0] ^= (char) 0x6a;
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5. For example, position 7
	 * gives 7 % 5 = 2, so key 8. The caller's array is overwritten, and the interned result lets
	 * equal strings share one instance.
	 */
	private static String decode(char[] key) {
		for (int i = 0, l = key.length; i < l; i++) {
			char c;
			switch (i % 5) {
				case 0:
					c = 18;
					break;
				case 1:
					c = 17;
					break;
				case 2:
					c = 8;
					break;
				case 3:
					c = 55;
					break;
				default:
					c = 106;
					break;
			}
			key[i] = (char) (key[i] ^ c);
		}
		return new String(key).intern();
	}
	//endregion
}
