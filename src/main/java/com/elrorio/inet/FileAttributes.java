package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileAttributes {

	private final Map attributes;

	private final Map extendedAttributes;

	public FileAttributes(final Long size, final Integer owner, final Integer group,
		final Integer permissions, final Long accessTime, final Long modificationTime, final Map extendedAttributes) {

		this.attributes = new HashMap();
		this.extendedAttributes = new HashMap();
		putOrRemove(SIZE_KEY, size, attributes);
		putOrRemove(OWNER_KEY, owner, attributes);
		putOrRemove(GROUP_KEY, group, attributes);
		putOrRemove(PERMISSIONS_KEY, permissions, attributes);
		putOrRemove(ACCESS_TIME_KEY, accessTime, attributes);
		putOrRemove(MODIFICATION_TIME_KEY, modificationTime, attributes);
		if(extendedAttributes != null) {
			for (final Iterator it = extendedAttributes.keySet().iterator(); it.hasNext();) {
				final byte[] key = (byte[]) it.next();
				putOrRemove(key, (byte[])extendedAttributes.get(key), this.extendedAttributes);
			}
		}
	}

	public FileAttributes(final FileInfo info) {
		this(info.getType() == 'd' ? null : new Long(info.getLength()), null, null,
			new Integer(info.getPermissions().toInteger()), new Long(info.getModificationTime() / 1000l),
			new Long(info.getModificationTime() / 1000l), null);
	}

	public Long getSize() {
		return (Long) attributes.get(SIZE_KEY);
	}

	public Integer getOwner() {
		return (Integer) attributes.get(OWNER_KEY);
	}

	public Integer getGroup() {
		return (Integer) attributes.get(GROUP_KEY);
	}

	public Integer getPermissions() {
		return (Integer) attributes.get(PERMISSIONS_KEY);
	}

	public Long getAccessTime() {
		return (Long) attributes.get(ACCESS_TIME_KEY);
	}

	public Long getModificationTime() {
		return (Long) attributes.get(MODIFICATION_TIME_KEY);
	}

	public Set getExtendedKeys() {
		return extendedAttributes.keySet();
	}

	public byte[] getExtendedAttribute(final byte[] key) {
		return (byte[]) extendedAttributes.get(key);
	}

	@Override
	public String toString() {
		return strings[1] + getSize() + strings[0] + getOwner() + strings[5] +
			getGroup() + strings[3] + getPermissions() + strings[2] +
			getAccessTime() + strings[4] + getModificationTime();
	}

	private void putOrRemove(final Object key, final Object value, final Map map) {
		Assert.notNull(key);
		if (value != null) {
			map.put(key, value);
		}
		else {
			map.remove(key);
		}
	}

	private static char[] toScrambled(final String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 60;
		}
		return chars;
	}

	private static String fromScrambled(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 119;
					break;
				case 2:
					key = 83;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 60;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String PERMISSIONS_KEY = fromScrambled(toScrambled(""));

	private static final String SIZE_KEY = fromScrambled(toScrambled(""));

	private static final String MODIFICATION_TIME_KEY = fromScrambled(toScrambled(""));

	private static final String OWNER_KEY = fromScrambled(toScrambled(""));

	private static final String GROUP_KEY = fromScrambled(toScrambled(""));

	private static final String ACCESS_TIME_KEY = fromScrambled(toScrambled(""));

	private static final String[] strings = new String[] {
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled(""))};

}
