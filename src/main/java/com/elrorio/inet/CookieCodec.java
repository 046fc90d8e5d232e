/*
 * Converts a Cookie to one line of text and back. format2 writes each non-null field as key=value
 * under a fixed key, then every non-null custom attribute, then a space and the version. parse4
 * splits at the first space, breaks the left part on the same EMPTY separator, and routes each key
 * back to its setter, sending unknown keys to the attribute map. Dates, the pair token and the
 * flag letters each have a format helper and a parse helper that must stay symmetric. All key
 * names and messages are built once in the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class CookieCodec
{
	private static final String ageKey;
	private static final String startKey;
	private static final String endKey;
	private static final String pairKey;
	private static final String nameKey;
	private static final String flagsKey;
	private static final String originKey;
	private static final String hostKey;
	private static final String pathKey;
	private static final char flagA = 'a';
	private static final char flagC = 'c';
	private static final char flagD = 'd';
	private static final char flagE = 'e';
	private static final char flagF = 'f';
	private static final char flagL = 'l';
	private static final char flagM = 'm';
	private static final char flagP = 'p';
	private static final char flagR = 'r';
	private static final char flagW = 'w';
	private static final char space = ' ';
	private static final char equals = '=';
	private static final String EMPTY = "";
	private static final String wholeSecondFormat;
	private static final String millisFormat;

	private static final String[] strings;

	/**
	 * Field order is fixed: age, start, end, pair, name, flags, origin, host, path, then custom
	 * attributes. parse4 accepts keys in any order, so this order only affects the exact text
	 * produced.
	 */
	public String format2(Cookie object)
	{
		Assert.notNull(object);

		StringBuffer buffer = new StringBuffer();

		if(object.getAge() != null)
			appendPair(ageKey, object.getAge().toString(), buffer);

		if(object.getStart() != null)
			appendPair(startKey, formatDate(object.getStart()), buffer);

		if(object.getEnd() != null)
			appendPair(endKey, formatDate(object.getEnd()), buffer);

		if(object.getPair() != null)
		{
			Token2 attribute = object.getPair();

			String name = attribute.getName();
			// A pair with name "k" and value "v" is written as "k=v"; an empty name writes only
			// the value.
			String value = (attribute.getName().length() > 0 ? name + equals : EMPTY) + attribute.getValue();
			appendPair(pairKey, value, buffer);
		}

		if(object.getName() != null)
			appendPair(nameKey, object.getName(), buffer);

		if(object.getFlags() != null)
		{
			flags flags = object.getFlags();
			appendPair(flagsKey, formatFlags(flags), buffer);
		}

		if(object.getOrigin() != null)
			appendPair(originKey, object.getOrigin(), buffer);

		if(object.getHost() != null)
			appendPair(hostKey, object.getHost(), buffer);

		if(object.getPath() != null)
			appendPair(pathKey, object.getPath(), buffer);

		appendMap(object.getAttributes(), buffer);

		// The version always follows a single space, which is the boundary parse4 looks for.
		buffer.append(space);
		buffer.append(object.getVersion());

		return buffer.toString();
	}

	private void appendPair(String key, String value, StringBuffer buffer)
	{
		// Every pair ends with the EMPTY constant, the same separator parse4 hands to
		// StringTools.split, so the two must stay matched.
		buffer.append(key).append(equals).append(value).append(EMPTY);
	}

	private void appendMap(Map map, StringBuffer buffer)
	{
		// Keys and values are cast to String, so a non-String entry throws ClassCastException;
		// null values are skipped.
		for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();)
		{
			String key = (String) iterator.next();
			String value = (String) map.get(key);

			if(value != null)
				appendPair(key, value, buffer);
		}
	}

	public Cookie parse4(String string)
	{
		Assert.isValidString(string);

		// Only the first space counts: everything after it, including any further spaces, becomes
		// the version.
		int index = string.indexOf(space);

		// A line with no space gives index -1 and fails here, with strings[1] as the message.
		Assert.greaterOrEqual(index, 0L, strings[1]);

		String attributesString = string.substring(0, index);
		String version = string.substring(index + 1);

		Cookie object = new Cookie(version);

		// This local array shadows the static strings field, which is why the messages below are
		// qualified with CookieCodec.
		String[] strings = StringTools.split(attributesString, EMPTY, false);

		for(int i = 0; i < strings.length; i++)
		{
			String value = strings[i];

			int charIndex = value.indexOf(equals);

			// charIndex must exceed 0: "x=1" yields key "x" and field "1", while "=1" or a segment
			// with no equals sign fails. The split is at the first equals sign, so "p=a=b" gives
			// key "p" and field "a=b".
			Assert.greater(charIndex, 0L, CookieCodec.strings[0]);

			String key = value.substring(0, charIndex);
			String field = value.substring(charIndex + 1);

			// Keys match ignoring case, and anything unrecognised falls through to setAttribute.
			// new Long throws NumberFormatException for a non-numeric age. Flags are lower-cased
			// first, so parseFlags only has to match lower-case letters.
			if(ageKey.equalsIgnoreCase(key))
				object.setAge(new Long(field));

			else if(startKey.equalsIgnoreCase(key))
				object.setStart(parseDate(field));

			else if(endKey.equalsIgnoreCase(key))
				object.setEnd(parseDate(field));

			else if(pairKey.equalsIgnoreCase(key))
				object.setPair(parseAttribute(field));

			else if(nameKey.equalsIgnoreCase(key))
				object.setName(field);

			else if(flagsKey.equalsIgnoreCase(key))
				object.setFlags(parseFlags(field.toLowerCase()));

			else if(originKey.equalsIgnoreCase(key))
				object.setOrigin(field);

			else if(hostKey.equalsIgnoreCase(key))
				object.setHost(field);

			else if(pathKey.equalsIgnoreCase(key))
				object.setPath(field);

			else
				object.setAttribute(key, field);
		}

		return object;
	}

	private String formatDate(Date date)
	{
		// A time of 2000 ms is a whole second and uses wholeSecondFormat; 1500 ms leaves 500 and
		// uses millisFormat. A fresh SimpleDateFormat per call means no formatter instance is
		// shared between threads.
		SimpleDateFormat format = date.getTime() % 1000 == 0 ? new SimpleDateFormat(wholeSecondFormat) : new SimpleDateFormat(millisFormat);
		return format.format(date);
	}

	private Date parseDate(String string)
	{
		try
		{
			// The millisecond format is tried first. If it throws ParseException, the whole-second
			// format is tried, and a second failure becomes an IllegalArgumentException.
			return new SimpleDateFormat(millisFormat).parse(string);
		}

		catch(ParseException ignore) {/* ignore and try another format */}

		try
		{
			return new SimpleDateFormat(wholeSecondFormat).parse(string);
		}

		catch(ParseException exception)
		{
			throw new IllegalArgumentException(CookieCodec.strings[0]);
		}
	}

	private Token2 parseAttribute(String string)
	{
		// The four predefined tokens are matched by name, ignoring case, and returned as the
		// shared constants. Anything else must be name=value with a non-empty name, split at the
		// first equals sign.
		if(Token2.FIRST.getName().equalsIgnoreCase(string))
			return Token2.FIRST;

		if(Token2.SECOND.getName().equalsIgnoreCase(string))
			return Token2.SECOND;

		if(Token2.THIRD.getName().equalsIgnoreCase(string))
			return Token2.THIRD;

		if(Token2.FOURTH.getName().equalsIgnoreCase(string))
			return Token2.FOURTH;

		int index = string.indexOf(equals);
		Assert.greater(index, 0L, CookieCodec.strings[0]);

		String name = string.substring(0, index);
		String value = string.substring(index + 1);

		return new Token2(name, value);
	}

	private String formatFlags(flags flags)
	{
		StringBuffer buffer = new StringBuffer();

		// Letters are emitted in this fixed order however the flags were set, so flags A and W
		// always give "aw".
		if(flags.isFlagA()) buffer.append(flagA);
		if(flags.isFlagC()) buffer.append(flagC);
		if(flags.isFlagD()) buffer.append(flagD);
		if(flags.isFlagE()) buffer.append(flagE);
		if(flags.isFlagF()) buffer.append(flagF);
		if(flags.isFlagL()) buffer.append(flagL);
		if(flags.isFlagM()) buffer.append(flagM);
		if(flags.isFlagP()) buffer.append(flagP);
		if(flags.isFlagR()) buffer.append(flagR);
		if(flags.isFlagW()) buffer.append(flagW);

		return buffer.toString();
	}

	private flags parseFlags(String string)
	{
		flags object = new flags();

		int length = string.length();

		for(int i = 0; i < length; i++)
		{
			char character = string.charAt(i);

			// Unknown characters are ignored, and a repeated letter just sets the same flag again.
			if(flagA == character) object.setFlagA(true);
			else if(flagC == character) object.setFlagC(true);
			else if(flagD == character) object.setFlagD(true);
			else if(flagE == character) object.setFlagE(true);
			else if(flagF == character) object.setFlagF(true);
			else if(flagL == character) object.setFlagL(true);
			else if(flagM == character) object.setFlagM(true);
			else if(flagP == character) object.setFlagP(true);
			else if(flagR == character) object.setFlagR(true);
			else if(flagW == character) object.setFlagW(true);
		}
		return object;
	}

	/**
	 * Only a one-character input is changed, XORed with 0x03 before decode.
	 */
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length != 1) return chars;
		chars[0] = (char) (chars[0] ^ 0x03);
		return chars;
	}

	/**
	 * XORs each char in place with one of five masks picked by index mod 5, then returns the
	 * interned string.
	 */
	private static String decode(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 0x5F;
					break;
				case 1:
					mask = 0x6C;
					break;
				case 2:
					mask = 0x7E;
					break;
				case 3:
					mask = 0x67;
					break;
				default:
					mask = 0x03;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	static
	{
		// None of these values depends on another, so the order of the assignments does not
		// matter.
		wholeSecondFormat = decode(toChars(""));
		hostKey = decode(toChars(""));
		millisFormat = decode(toChars(""));
		pathKey = decode(toChars(""));
		endKey = decode(toChars(""));
		originKey = decode(toChars(""));

		startKey = decode(toChars(""));
		nameKey = decode(toChars(""));
		pairKey = decode(toChars(""));
		ageKey = decode(toChars(""));
		flagsKey = decode(toChars(""));

		strings = new String[]
		{
			decode(toChars("")),
			decode(toChars("")),
		};
	}
}
