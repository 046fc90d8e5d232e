package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides static string manipulation tools
 */
public final class StringTools {

	private static final String ERROR_MESSAGE = decodeString(decodeChars(""));

	/**
	 * Splits the specified string into an array of strings, whenever any of the specified delimiters are present. If
	 * the keepEmpty flag is <code>true</code>, empty strings will be left in the array.
	 * @param input Specified string.
	 * @param delimiter Delimiters separating items of the specified string.
	 * @param keepEmpty Determines if empty strings should be included in returned array.
	 * @return Array of strings found in the specified string, separated by delimiters.
	 */
	public static String[] split(String input, String delimiter, boolean keepEmpty) {
		Assert.notNull(input);
		List list = new ArrayList();
		StringBuffer buf = new StringBuffer();
		int len = input.length();

		int i = 0;
		while (i < len) {
			while ((i < len) && delimiter.indexOf(input.charAt(i)) < 0) {
				buf.append(input.charAt(i));
				++i;
			}

			String s = buf.toString();
			buf.setLength(0);
			
			if (s.length() > 0 || keepEmpty) {
				list.add(s);
			}

			++i;
		}

		return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Splits the specified string into an array of strings, whenever any of the specified delimiters are present, but
	 * paying attention to quotes. Quotes can use different open/close indicators. If the keepEmpty flag is
	 * <code>true</code>, empty strings will be left in the array. The delimiters must not contain the quote
	 * characters.
	 * @param input Specified string.
	 * @param delimiter Delimiters separating items of the specified string.
	 * @param openDelimiter Opening quote character.
	 * @param closeDelimiter Closing quote character.
	 * @param keepEmpty Determines if empty strings should be included in returned array.
	 * @return Array of strings found in the specified string, separated by delimiters and quotes.
	 */
	public static String[] splitQuoted(String input, String delimiter, char openDelimiter, char closeDelimiter,
			boolean keepEmpty) {
		Assert.isTrue(delimiter.indexOf(openDelimiter) < 0 && delimiter.indexOf(closeDelimiter) < 0, ERROR_MESSAGE);
		List list = new ArrayList();
		StringBuffer buf = new StringBuffer();
		boolean quote = false;
		int len = input.length();

		for (int i = 0; i < len; ++i) {
			if (delimiter.indexOf(input.charAt(i)) >= 0 && !quote) {
				if (buf.length() > 0 || keepEmpty) {
					list.add(buf.toString());
				}
				
				buf.setLength(0);
			}
			else if (input.charAt(i) == openDelimiter && !quote) {
				quote = true;
			}
			else if (input.charAt(i) == closeDelimiter && quote) {
				quote = false;
			}
			else {
				buf.append(input.charAt(i));
			}
		}
		
		if (buf.length() > 0 || keepEmpty) {
			list.add(buf.toString());
		}
		
		return (String[])list.toArray(new String[list.size()]);
	}


	/**
	 * Splits the specified string at whitespace, keeping quoted substrings together. Inside a quoted substring a
	 * doubled closing quote stands for a single quote character.
     * @param input string
     * @param whitespace whitespaces
     * @param lQuotes quotes
     * @param rQuotes quotes
     * @return result
     */
	public static String[] splitQuoted(String input, String whitespace, String lQuotes, String rQuotes) {
		List list = new ArrayList();
		StringBuffer buf = new StringBuffer();
		int len = input.length();

		int i = 0;
		while (i < len) {

			// skip whitespace
			while ((i < len) && whitespace.indexOf(input.charAt(i)) >= 0) {
				++i;
			}

			if (i >= len) { // all done
				break;
			}

			// get regular token or quoted string
			if (lQuotes.indexOf(input.charAt(i)) != -1) {
				i++;
				// get quoted substring, with handling of escaped quotechar
				while (i < len) {
					// get quoted char or terminator
					if (rQuotes.indexOf(input.charAt(i)) != -1) {
						if ((i < len - 1) && rQuotes.indexOf(input.charAt(i + 1)) != -1) {
							// found escaped quote
							++i;
						} else {
							break;
						}
					}
					buf.append(input.charAt(i++));
				}
			} else {
				// regular token
				while ((i < len) && whitespace.indexOf(input.charAt(i)) < 0) {
					buf.append(input.charAt(i++));
				}
			}
			list.add(buf.toString());
			buf.setLength(0);

			// step over the closing quote or the delimiter
			++i;
		}

		return (String[])list.toArray(new String[list.size()]);
	}
	
	/**
	 * Combines array of specified strings into a one by enumerating them divided by specified delimiter.
	 * @param delimiter Delimiter specified to separate strings in returned string.
	 * @param strings Array of strings that should be combined into a string.
	 * @return String combined of specified strings.
	 */
	public static String combine(String delimiter, String[] strings) {
		if (strings == null) {
			return "";
		}
		
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < strings.length; ++i) {
			if (i > 0) {
				b.append(delimiter);
			}
			b.append(strings[i]);			
		}
		
		return b.toString();
	}


    /**
     * Returns the part of the string before the first of the specified delimiter characters.
     * @param s string
     * @param delim string
     * @return first word
     */
	public static String getFirstWord(String s, String delim) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			if (delim.indexOf(s.charAt(i)) >= 0) {
				break;
			}
			b.append(s.charAt(i));
		}
		return b.toString();
	}

    /**
     * Returns the part of the string before the first occurrence of the specified character.
     * @param s string
     * @param c char
     * @return first word
     */
	public static String getFirstWord(String s, char c) {
		int idx = s.indexOf(c);
		return idx >= 0 ? s.substring(0, idx) : s;
	}


	/**
	 * Strips specified prefix and suffix from specified string.
	 * @param s String to strip.
	 * @param prefix Prefix to be looked for in specified string to strip.
	 * @param suffix Suffix to be looked for in specified string to strip.
	 * @return String with stripped prefix and suffix.
	 */
	public static String strip(String s, String prefix, String suffix) {
		Assert.notNull(s);
		if (s.startsWith(prefix)) {
			s = s.substring(prefix.length());
		}
		if (s.endsWith(suffix)) {
			s = s.substring(0, s.length() - suffix.length());
		}

		return s;
	}

	/**
	 * Replaces all instances of one string in a second string with a third string.
	 * @param s Target string containing substrings that should be replaced.
	 * @param oldString Substring that should be replaced in specified target.
	 * @param newString Substring that replaces original in returned string.
	 * @return String after subsititions.
	 */
	public static String replace(String s, String oldString, String newString) {
		StringBuffer buf = new StringBuffer();
		int newIndex;
		int searchIndex;

		while ((newIndex = s.indexOf(oldString)) >= 0) {
			buf.append(s.substring(0, newIndex));
			buf.append(newString);
			searchIndex = newIndex + oldString.length();
			s = (searchIndex < s.length()) ? s.substring(searchIndex) : "";
		}
		buf.append(s);
		
		return buf.toString();
	}
	
	public static boolean isValidString(String string) {
		return string != null && string.trim().length() != 0;
	}


	/**
	 * Encodes the specified string using the specified charset.
     * @param string string
     * @param charset charset
     * @return bytes
	 */
	public static byte[] encode(String string, String charset) {
		try {
			return string.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public static byte[] encode(String[] chunks, String delim, String charset) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < chunks.length; i++) {
			if (i > 0) {
				buf.append(delim);
			}
			buf.append(chunks[i]);
		}
		return encode(buf.toString(), charset);
	}
	
	public static String decode(byte[] data, String csName) {
		try {
			return new String(data, csName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public static String decode(byte[] data, int start, int len, String csName) {
		try {
			return new String(data, start, len, csName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public static String insert(String val, String delim, int every) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < val.length(); ++i) {
			b.append(val.charAt(i));
			if (i > 0 && i % every == 0) {
				b.append(delim);
			}
		}
		b.append(delim);
		return b.toString();
	}


	// prevents instantiation
	private StringTools() {
	}

	private static char[] decodeChars(String s) {
		final char[] c = s.toCharArray();

		if (c.length == 1) {
			c[0] ^= 'z';
		}

		return c;
	}

	/**
	 *
	 * @param c chars
	 * @return decoded string
	 */
	private static String decodeString(char[] c) {
		for (int i = 0, len = c.length; i < len; i++) {
			c[i] ^= (char) switch (i % 5) {
				case 0 -> 'D';
				case 1 -> 'I';
				case 2 -> 'M';
				case 3 -> 'F';
				default -> 'z';
			};
		}

		return new String(c).intern();
	}

}
