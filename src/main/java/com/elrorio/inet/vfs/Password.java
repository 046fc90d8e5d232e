package com.elrorio.inet.vfs;

import com.elrorio.Flags;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The <tt>Password</tt> class holds a password hash, its creation date and
 * the history of previous hashes.
 */
public class Password {

	/* static final constants */
	private static final int maxHistorySize = 100;

	/* properties */
	private byte[] hash;
	private Date creationDate;
	private List history;

	//region Strings
	private static final String[] strings;

	static {
		strings = new String[]{
			decode(toXorChars("")), // 0
			decode(toXorChars("")) // 1
		};
	}
	//endregion

	/*
	* Constructs a detailed password.
	*/
	private Password(byte[] hash, Date creationDate, List history) {
		this.hash = hash;
		this.creationDate = creationDate;
		this.history = new LinkedList(history);
	}

	/*
	* Creates an empty password.
	*/
	public Password() {
		this.hash = new byte[0];
		this.creationDate = null;
		this.history = new LinkedList();
	}

	public Password(char[] password) {
		this();
		setPassword(password);
	}

	public Password(Password other) {
		this(other.hash, other.creationDate, other.history);
	}

	/*
	* Gets the password hash value.
	*
	* @return Byte array with password hash data.
	*/
	public byte[] getHash() {
		return hash;
	}

	/*
	* Sets the password hash value.
	*
	* @param hash Byte array with password hash data.
	*/
	public void setHash(byte[] hash) {
		Assert.notNull(hash);
		this.hash = hash;
	}

	/*
	* Gets the password creation date.
	*
	* @return The password creation date.
	*/
	public Date getCreationDate() {
		return creationDate;
	}

	/*
	* Sets the password creation date.
	*
	* @param creationDate The password creation date.
	*/
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/*
	* Gets the history of passwords hashes.
	*
	* @return A handle to list containing string history hash representation
	* values.
	*/
	public List getHistory() {
		return history;
	}

	/*
	* Sets the history of passwords hashes.
	*
	* @param history A handle to list containing string history hash
	* representation values.
	*/
	public void setHistory(List history) {
		Assert.notNull(history);
		this.history = history;
	}

	/*
	* Checks whether current password is void.
	*
	* @return True if current password is void, false otherwise.
	*/
	public boolean isVoid() {
		return hash.length == 0;
	}

	/*
	* Checks whether password expired.
	*
	* @param maxAge Password expiring period in milliseconds.
	* @return True if current password expired, false otherwise.
	*/
	public boolean isExpired(long maxAge) {
		if (creationDate == null) return false;
		return maxAge < System.currentTimeMillis() - creationDate.getTime();
	}

	/*
	* Checks whether password is close to expire.
	*
	* @param warningPeriod The period to warn before account expiration.
	* @return True if password will expire during specified period, false
	* otherwise.
	*/
	public boolean expiresIn(long warningPeriod, long maxAge) {
		if (creationDate == null) return false;
		return warningPeriod >= maxAge - (System.currentTimeMillis() - creationDate.getTime());
	}

	/*
	* Compares current password value vs the specified one.
	*
	* @param other Characters array with password to compare.
	*
	* @return True if password matches the specified one, false otherwise.
	*/
	public boolean equals(char[] other) {
		Assert.notNull(other);
		if (isVoid()) return other.length == 0;
		return Arrays.equals(hash, computeHash(other));
	}

	/*
	* Sets the new password value.
	*
	* @param newPassword A new password value.
	*/
	public void setPassword(char[] newPassword) {
		byte[] hash = newPassword.length > 0 ? computeHash(newPassword) : new byte[0];
		if (!isVoid()) {
			history.add(0, HexFormat.formatData(this.hash));
			if (history.size() > maxHistorySize) history.remove(history.size() - 1);
		}
		this.hash = hash;
		this.creationDate = new Date();
	}

	/*
	* Checks whether the specified password was already used.
	*
	* @param password The password to check.
	* @param historyLength The number of last used passwords.
	* @return True if password was already used, false otherwise.
	*/
	public boolean alreadyUsed(char[] password, int historyLength) {
		Assert.greater(historyLength, 0L, strings[0]);
		String hashValue = HexFormat.formatData(password.length > 0 ? computeHash(password) : new byte[0]);
		if (!isVoid() && hashValue.equals(HexFormat.formatData(hash))) return true;
		historyLength--;
		int min = Math.min(historyLength, history.size());
		for (int i = 0; i < min; i++) if (hashValue.equals(history.get(i))) return true;
		return false;
	}

	private byte[] computeHash(char[] password) {
		Flags corner = new Flags();
		return corner.hash(StringTools.encode(new String(password), strings[1]));
	}

	//region Xor decoding
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) chars[0] ^= (char) 0x77;
		return chars;
	}

	private static String decode(char[] key) {
		for (int i = 0, l = key.length; i < l; i++) {
			char c;
			switch (i % 5) {
				case 0:
					c = 101;
					break;
				case 1:
					c = 21;
					break;
				case 2:
					c = 52;
					break;
				case 3:
					c = 106;
					break;
				default:
					c = 119;
					break;
			}
			key[i] = (char) (key[i] ^ c);
		}
		return new String(key).intern();
	}
	//endregion
}
