package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;

public abstract class VirtualFileDescriptor<V extends Visitable.VisitorBase>
	implements Visitable<V>, Copyable<VirtualFileDescriptor> {

	private String path;
	private AccessPermissions accessPermissions;
	private boolean secured;
	private boolean denied;
	private boolean indexable;

	//region Strings
	private static final String[] strings;

	static {
		strings = new String[]{
			decode(toXorChars("")), // 0
			decode(toXorChars("")), // 1
			decode(toXorChars("")), // 2
			decode(toXorChars("")), // 3
			decode(toXorChars("")) // 4
		};
	}
	//endregion

	protected VirtualFileDescriptor(
		String path, AccessPermissions accessPermissions,
		boolean secured, boolean denied, boolean indexable
	) {
		setPath(path);
		setAccessPermissions(accessPermissions);
		setSecured(secured);
		setDenied(denied);
		setIndexable(indexable);
	}

	protected VirtualFileDescriptor() {
	}

	protected VirtualFileDescriptor(VirtualFileDescriptor other) {
		this(other.path, other.accessPermissions, other.secured, other.denied, other.indexable);
	}

	/*
	* Gets an absolute path to a file.
	*
	* @return String with absolute path to a file.
	*/
	public String getPath() {
		return path;
	}

	/*
	* Sets an absolute path to a file.
	*
	* @param path String with absolute path to a file.
	*/
	public void setPath(String path) {
		Assert.notNull(path);
		this.path = VfsPaths.resolve(VfsPaths.getEmptyPath(), path);
	}

	/*
	* Gets the access permissions for this file.
	*
	* @return Explicitly set handle to the access permissions.
	*/
	public AccessPermissions getAccessPermissions() {
		return accessPermissions;
	}

	/*
	* Sets the access permissions for this file.
	*
	* @param accessPermissions Explicitly set handle to the access permissions.
	*/
	public void setAccessPermissions(AccessPermissions accessPermissions) {
		Assert.notNull(accessPermissions);
		this.accessPermissions = accessPermissions;
	}

	/*
	* Checks if the file is secured.
	*
	* @return True, if the file is secured, false otherwise.
	*/
	public boolean isSecured() {
		return secured;
	}

	/*
	* Marks the file as a secured one.
	*
	* @param secured True to mark the file as a secured one, false otherwise.
	*/
	public void setSecured(boolean secured) {
		this.secured = secured;
	}

	/*
	* Checks if the file is denied.
	*
	* @return True, if the file is denied, false otherwise.
	*/
	public boolean isDenied() {
		return denied;
	}

	/*
	* Marks the file as a denied one.
	*
	* @param denied True, to mark the file as a denied one, false otherwise.
	*/
	public void setDenied(boolean denied) {
		this.denied = denied;
	}


	/*
	* Checks whether descriptor should be reflected by indexer.
	*
	* @return True, if the file should be reflected by indexer, false otherwise.
	*/
	public boolean isIndexable() {
		return indexable;
	}

	/*
	* Marks the file as an indexable/non-indexable one.
	*
	* @param indexable True to mark the file as an indexable one, false otherwise.
	*/
	public void setIndexable(boolean indexable) {
		this.indexable = indexable;
	}

	public abstract Object accept(V visitor) throws Visitable.VisitorException;

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		VirtualFileDescriptor aPrototype = (VirtualFileDescriptor) other;
		return path.equals(aPrototype.path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return (new StringBuilder(10)).append(strings[4]).append(path).append('\'')
			.append(strings[1]).append(accessPermissions).append(strings[3]).append(secured)
			.append(strings[0]).append(denied).append(strings[2]).append(indexable)
			.append('}').toString();
	}

	//region Xor decoding
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) chars[0] ^= (char) 0x3d;
		return chars;
	}

	private static String decode(char[] key) {
		for (int i = 0, l = key.length; i < l; i++) {
			char c;
			switch (i % 5) {
				case 0:
					c = 97;
					break;
				case 1:
					c = 47;
					break;
				case 2:
					c = 13;
					break;
				case 3:
					c = 99;
					break;
				default:
					c = 61;
					break;
			}
			key[i] = (char) (key[i] ^ c);
		}
		return new String(key).intern();
	}
	//endregion
}
