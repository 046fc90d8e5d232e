/*
 * Wraps one command-line string together with a parsed flag that options set once they have
 * consumed it, so other options skip it. toString appends to the value one fixed text and then a
 * second text chosen by the flag.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Command line argument wrapper
 */
public class Argument
{

    /**
     * Argument value
     */
    private final String value;

    /**
     * Whether or not argument was parsed using different options
     */
    private boolean parsed;
    
    private static final String[] messages = new String[] {
		Argument.xorDecode(Argument.toXorChars("")),
		Argument.xorDecode(Argument.toXorChars("")),
		Argument.xorDecode(Argument.toXorChars("")),
	};    


    /**
     * Creates instance of argument with given value
     * @param value argument value
     */
    public Argument(String value)
    {
        Assert.isValidString(value);
        this.value = value;
        // Each argument starts unparsed; apart from the constructor, only setParsed changes the
        // flag.
        this.parsed = false;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isParsed()
    {
        return parsed;
    }

    public void setParsed(boolean parsed)
    {
        this.parsed = parsed;
    }

    public String toString()
    {
        // messages[0] separates the value from the state text; messages[2] is used when parsed and
        // messages[1] when not.
        return value + messages[0] + (parsed ? messages[2] : messages[1]);
    }

	private static char[] toXorChars(final String val) {
		final char[] xorChars = val.toCharArray();
		if (xorChars.length == 1) {
			xorChars[0] ^= 0x18;
		}
		return xorChars;
	}

	private static String xorDecode(final char[] strChars) {
		for (int i = 0, len = strChars.length; i < len; i++) {
			strChars[i] = (char) (strChars[i] ^ (char) (i % 5 == 0 ? '[' : i % 5 == 1 ? 'S' : i % 5 == 2 ? 'v' : i % 5 == 3 ? 'S' : 24));
		}
		return new String(strChars).intern();
	}
}
