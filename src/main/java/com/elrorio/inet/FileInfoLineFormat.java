package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

/**
 * Converts a FileInfo to and from a single text line made of marked fields, then a tab, the file
 * name and a terminator. The fields are inode, type, length, modification time and an optional
 * permission. format appends FieldToken objects to a buffer in a fixed order. parse checks the
 * frame of the line, splits off the name after the last tab, then walks the field part token by
 * token and sets the matching FileInfo properties. Both directions share the constants set up once
 * in the static block.
 */
public final class FileInfoLineFormat implements FileInfoFormat {

    public static final String EMPTY = "";

    public static final String TAB = "\t";

    public static final String TERMINATOR;

    public static final String DIR_MARKER = "";

    public static final String LENGTH_MARKER = "";

    public static final String INODE_MARKER = "";

    public static final String MTIME_MARKER = "";

    public static final String LENGTH_FIELD_MARKER = "";

    public static final String PERMISSION_LABEL;

    public static final String MODE_MARKER = "";

    public static final String READ_ONLY_VALUE;

    public static final String WRITE_ONLY_VALUE;

    public static final String READ_WRITE_VALUE;

    public static final String NO_ACCESS_VALUE;

    public final static int FIELD_COUNT = 3;

    /**
     * Two strings used only by parse: the length of the first sets the minimum line length, and
     * the second is the message for every failed check.
     */
    private static final String[] tokens;

    static {
        // Each call works on a fresh array from its own literal, so these assignments do not
        // depend on one another's order.
        NO_ACCESS_VALUE = decodeString(toChars(""));
        WRITE_ONLY_VALUE = decodeString(toChars(""));
        READ_ONLY_VALUE = decodeString(toChars(""));
        TERMINATOR = decodeString(toChars(""));
        READ_WRITE_VALUE = decodeString(toChars(""));
        PERMISSION_LABEL = decodeString(toChars(""));
        tokens = new String[]{decodeString(toChars("")), decodeString(toChars(""))};
    }

    /**
     * Inode comes first. Regular files ('-') then get a length marker plus the length, directories
     * ('d') get a directory marker, and any other type gets neither. The modification time
     * follows, then at most one permission field. parse takes the name after the last tab, so a
     * name that itself contains a tab does not read back whole.
     */
    public String format(FileInfo info) {
        Assert.notNull(info);
        StringBuffer buffer = new StringBuffer(EMPTY);
        buffer.append(new FieldToken(INODE_MARKER, info.getInode()));
        if (info.getType() == '-') {
            buffer.append(new FieldToken(LENGTH_MARKER));
            buffer.append(new FieldToken(LENGTH_FIELD_MARKER, info.getLength()));
        } else if (info.getType() == 'd') {
            buffer.append(new FieldToken(DIR_MARKER));
        }
        buffer.append(new FieldToken(MTIME_MARKER, info.getModificationTime()));
        // The two flags pick one of four values; for example, readable but not writable gives
        // READ_ONLY_VALUE. Without the permission capability the field is left out, and parse then
        // leaves both flags at FileInfo's defaults.
        if (info.canUpdatePermissions()) {
            if (info.isReadable() && info.isWritable()) {
                buffer.append(new FieldToken(PERMISSION_LABEL, READ_WRITE_VALUE));
            } else if (info.isReadable()) {
                buffer.append(new FieldToken(PERMISSION_LABEL, READ_ONLY_VALUE));
            } else if (info.isWritable()) {
                buffer.append(new FieldToken(PERMISSION_LABEL, WRITE_ONLY_VALUE));
            } else {
                buffer.append(new FieldToken(PERMISSION_LABEL, NO_ACCESS_VALUE));
            }
        }
        buffer.append(TAB);
        buffer.append(info.getName());
        buffer.append(TERMINATOR);
        return buffer.toString();
    }

    /**
     * Assert throws, with tokens[1] as the message, in three cases. The line lacks the terminator,
     * has no tab after position 0, or is not longer than tokens[0] plus one character.
     * Unrecognised fields are skipped, and fields missing from the line keep FileInfo's defaults.
     */
    public FileInfo parse(String line) {
        Assert.notNull(line);
        Assert.isTrue(line.startsWith(EMPTY), tokens[1]);
        Assert.isTrue(line.endsWith(TERMINATOR), tokens[1]);
        Assert.greater(line.indexOf(TAB), 0L, tokens[1]);
        Assert.greater(line.length(), tokens[0].length() + 1, tokens[1]);
        // Splitting at the last tab means tabs inside the field part never reach the name;
        // everything before that tab is the field part.
        int idx = line.lastIndexOf(TAB);
        String name = line.substring(idx + 1, line.length() - TERMINATOR.length());
        String data = line.substring(EMPTY.length(), idx);
        FileInfo entry = new FileInfo();
        entry.setName(name);
        for (int position = 0; position < data.length(); position++) {
            FieldToken token = FieldToken.parse(data, position);
            // Keys are matched with ==, by identity rather than equals, so a key matches only when
            // it is the very same String instance as the constant.
            if (token.getKey() == DIR_MARKER) {
                entry.setType('-');
            } else if (token.getKey() == EMPTY) {
                entry.setType('d');
            } else if (token.getKey() == LENGTH_FIELD_MARKER) {
                entry.setLength(Long.parseLong(token.getValue()));
            } else if (token.getKey() == INODE_MARKER) {
                entry.setInode(Integer.parseInt(token.getValue()));
            } else if (token.getKey() == MTIME_MARKER) {
                entry.setModificationTime(Long.parseLong(token.getValue()));
            } else if (token.getKey() == PERMISSION_LABEL) {
                // A permission value matching none of the four leaves both flags as they were.
                if (token.getValue().equals(READ_WRITE_VALUE)) {
                    entry.setReadable(true);
                    entry.setWritable(true);
                } else if (token.getValue().equals(READ_ONLY_VALUE)) {
                    entry.setReadable(true);
                    entry.setWritable(false);
                } else if (token.getValue().equals(WRITE_ONLY_VALUE)) {
                    entry.setReadable(false);
                    entry.setWritable(true);
                } else if (token.getValue().equals(NO_ACCESS_VALUE)) {
                    entry.setReadable(false);
                    entry.setWritable(false);
                }
            }
            // Moves position to the next occurrence of EMPTY at or after the current one; -1 means
            // none is left and ends the loop.
            position = data.indexOf(EMPTY, position);
            if (position == -1) break;
        }
        return entry;
    }

	/**
	 * A one-character literal is XORed with the index-4 constant here and then again with the
	 * index-0 constant in decodeString; longer literals pass through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x1d;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		// Changes the given array in place. Each char is XORed with one of five constants picked
		// by its index mod 5, so index 7 takes the case-2 constant. The result is interned, so
		// equal strings share one instance.
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x05;
				break;
			case 1:
				tc[i] ^= 0x69;
				break;
			case 2:
				tc[i] ^= 0x75;
				break;
			case 3:
				tc[i] ^= 0x19;
				break;
			default:
				tc[i] ^= 0x1d;
				break;
			}
		}
		return new String(tc).intern();
	}

}
