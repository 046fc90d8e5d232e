/*
 * Describes a virtual path that maps to a real local path, with a createIfNotExists flag. The base
 * class normalises the virtual path and holds the permissions and flags. accept hands this object
 * to the visitor's matching handle overload, and copy goes through the copy constructor.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public final class VirtualLocalFileDescriptor extends VirtualFileDescriptor<VirtualFileDescriptorVisitor> {

	/* properties */
	private String realPath;
	private boolean createIfNotExists;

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
	* Creates a local virtual file descriptor with the specified
	* parameters.
	*/
	public VirtualLocalFileDescriptor(
		String name,
		AccessPermissions accessPermissions,
		boolean secured,
		boolean denied,
		boolean indexable,
		String realPath,
		boolean createIfNotExists
	) {
		super(name, accessPermissions, secured, denied, indexable);
		setRealPath(realPath);
		setCreateIfNotExists(createIfNotExists);
	}

	/**
	 * Defaults secured and denied to false and indexable to true.
	 */
	public VirtualLocalFileDescriptor(String name, AccessPermissions aPermissions,
										String realPath, boolean createIfNotExists) {
		this(name, aPermissions, false, false, true, realPath, createIfNotExists);
	}

	/**
	 * Leaves path, permissions and realPath null, because this path skips every non-null check.
	 * Only createIfNotExists gets a value, true.
	 */
	public VirtualLocalFileDescriptor() {
		this.createIfNotExists = true;
	}

	/**
	 * Passes the same AccessPermissions instance along, so the copy and the prototype share one
	 * permissions object.
	 */
	public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor aPrototype) {
		this(aPrototype.getPath(), aPrototype.getAccessPermissions(),
			aPrototype.isSecured(), aPrototype.isDenied(), aPrototype.isIndexable(),
			aPrototype.realPath, aPrototype.createIfNotExists);
	}

	@Override
	public Object accept(VirtualFileDescriptorVisitor aVisitor) throws Visitable.VisitorException {
		return aVisitor.handle(this);
	}

	public VirtualLocalFileDescriptor copy() {
		return new VirtualLocalFileDescriptor(this);
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		Assert.notNull(realPath);
		this.realPath = realPath;
	}

	/**
	 * Returns the normalised base path, not the name argument as it was given.
	 */
	public String getName() {
		return getPath();
	}

	public boolean getCreateIfNotExists() {
		return createIfNotExists;
	}

	public void setCreateIfNotExists(boolean createIfNotExists) {
		this.createIfNotExists = createIfNotExists;
	}

	@Override
	public String toString() {
		// Prints this class's two fields, closes them with a brace, then appends the base class
		// text.
		return (new StringBuilder(10)).append(strings[1]).append(realPath).append('\'')
			.append(strings[0]).append(createIfNotExists).append('}')
			.append(super.toString()).toString();
	}

	//region Xor decoding
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) chars[0] ^= (char) 0xf;
		return chars;
	}

	private static String decode(char[] key) {
		for (int i = 0, l = key.length; i < l; i++) {
			char c;
			switch (i % 5) {
				case 0:
					c = 98;
					break;
				case 1:
					c = 53;
					break;
				case 2:
					c = 3;
					break;
				case 3:
					c = 106;
					break;
				default:
					c = 15;
					break;
			}
			key[i] = (char) (key[i] ^ c);
		}
		return new String(key).intern();
	}
	//endregion
}
