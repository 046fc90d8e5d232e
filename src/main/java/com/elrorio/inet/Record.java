package com.elrorio.inet;

import com.elrorio.inet.security.BooleanReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An identification line together with an optional block of tag lines
 * preceding it. A record can be parsed from a stream, built from its parts
 * and written to a stream. The {@code toString} method returns the
 * identification line, while the {@code writeTo} method writes the record.
 */
public class Record implements Comparable {
	private static final String EMPTY = "";
	private static final String HEADER_PREFIX;
	private static final String SPACE = " ";
	private static final String LINE_END;

	private static final String VERSION_A;
	private static final String VERSION_B;

	private final String tag;
	private final String version;
	private final String value;
	private final String comment;

	private String cached = null;

	/**
	 * Read a record from the specified source. Lines are read until one
	 * starting with the header prefix is found; that line is the
	 * identification line, the lines before it form the tag.
	 *
	 * @param in the source to read the record from.
	 *
	 * @return the record created.
	 * @throws IOException if an error occurs reading or parsing the record,
	 * or the source ends before an identification line.
	 */
	public static Record read(InputStream in) throws IOException {
		Assert.notNull(in);
		StringBuffer tagBuf = new StringBuffer();

		String line;
		while (((line = BooleanReader.readLine(in)) != null) && (!line.startsWith(HEADER_PREFIX))) {
			tagBuf.append(line).append(LINE_END);
		}
		if (line == null) {
			throw new IOException(strings[0]);
		}
		return new Record(tagBuf.toString(), line);
	}

	/**
	 * Create a {@code Record} from its parts.
	 *
	 * @param tag      an arbitrary text used to group the records. May be empty.
	 * @param version  the version.
	 * @param value    the value.
	 * @param comment  a custom comment to be added. May be empty.
	 */
	public Record(String tag, String version, String value, String comment) {
		Assert.notNull(tag);
		Assert.notNull(version);
		Assert.notNull(value);
		Assert.notNull(comment);

		this.tag = tag;
		this.version = version;
		this.value = value;
		this.comment = comment;
	}

	/**
	 * Create a {@code Record} with the default version.
	 *
	 * @param tag      an arbitrary text used to group the records. May be empty.
	 * @param value    the value.
	 * @param comment  a custom comment to be added. May be empty.
	 */
	public Record(String tag, String value, String comment) {
		this(tag, VERSION_A, value, comment);
	}

	/**
	 * Create a {@code Record} by parsing the specified identification line.
	 *
	 * @param tag  an arbitrary text used to group the records. May be empty.
	 * @param line the record identification line.
	 */
	public Record(String tag, String line) {
		Assert.notNull(tag);
		Assert.notNull(line);
		Assert.isTrue(line.startsWith(HEADER_PREFIX), strings[4]);
		this.tag = tag;

		int idx1 = line.indexOf("");
		Assert.greater(idx1, 0L, strings[5]);

		int idx2 = line.indexOf("", idx1 + 1);
		Assert.greater(idx2, 0L, strings[3]);

		int idx3 = line.indexOf(SPACE, idx2 + 1);

		version = line.substring(idx1 + 1, idx2);
		value = line.substring(idx2 + 1, idx3 > -1 ? idx3 : line.length());
		comment = idx3 > -1 ? line.substring(idx3 + 1) : EMPTY;

		// set the cache
		cached = line;
	}

	/**
	 * Get the optional, arbitrary tag for this record.
	 *
	 * @return the tag for this record.
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Get the version of this record.
	 *
	 * @return the version of this record.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Get the value of this record.
	 *
	 * @return the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Get the identification line comment of this record.
	 *
	 * @return an optional comment.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Get the identification line this instance represents.
	 *
	 * @return the identification line.
	 */
	@Override
	public String toString() {
		if (cached == null) {
			StringBuffer cacheBuff = new StringBuffer();
			cacheBuff.append(HEADER_PREFIX);
			cacheBuff.append(version);
			cacheBuff.append(EMPTY);
			cacheBuff.append(value);

			if (comment.length() > 0) {
				cacheBuff.append(SPACE);
				cacheBuff.append(comment);
			}
			cached = cacheBuff.toString();
		}
		return cached;
	}

	/**
	 * Determine whether this record is compatible with another record.
	 * Records are compatible if their versions are equal or if the two
	 * versions are the two interchangeable known versions.
	 *
	 * @param r the record to test compatibility with.
	 *
	 * @return true if compatible.
	 */
	public boolean isCompatibleWith(Record r) {
		if (version.equals(r.version)) {
			return true;
		} else if ((version.equals(VERSION_A)) && (r.version.equals(VERSION_B))) {
			return true;
		} else if ((version.equals(VERSION_B)) && (r.version.equals(VERSION_A))) {
			return true;
		}
		return false;
	}

	/**
	 * Get the hash code of this instance, based on the version.
	 *
	 * @return the hash code.
	 */
	@Override
	public int hashCode() {
		return version.hashCode();
	}

	// compares the versions as numbers
	public int compareTo(Object obj) {
		Record theOther = (Record) obj;
		return Double.valueOf(version).compareTo(Double.valueOf(theOther.version));
	}

	/**
	 * Write the record to an output stream.
	 * 
	 * @param out  the destination of this record.
	 *
	 * @throws java.io.IOException if an error occurs.
	 */
	public void writeTo(OutputStream out) throws IOException {
		Assert.notNull(out);
		if (tag.length() > 0) {
			out.write((tag + LINE_END).getBytes(strings[2]));
		}
		out.write((toString() + LINE_END).getBytes(strings[1]));
	}

	private static String xorDecode(char[] chars) {
		char mask;
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
						mask = 'Z';
					break;
				case 1:
						mask = 'B';
					break;
				case 2:
						mask = 'd';
					break;
				case 3:
						mask = '~';
					break;
				default:
						mask = '[';
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 91);
		}
		return chars;
	}
	private static final String[] strings;
	static {
		String[] temp = new String[6];
		VERSION_A = xorDecode(xorChars(""));
		HEADER_PREFIX = xorDecode(xorChars(""));
		VERSION_B = xorDecode(xorChars(""));
		LINE_END = xorDecode(xorChars(""));
		temp[0] = xorDecode(xorChars(""));
		temp[1] = xorDecode(xorChars(""));
		temp[2] = xorDecode(xorChars(""));
		temp[3] = xorDecode(xorChars(""));
		temp[4] = xorDecode(xorChars(""));
		temp[5] = xorDecode(xorChars(""));
		strings = temp;
	}
}
