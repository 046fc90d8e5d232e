package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a protocol version.
 *
 */
public final class ProtocolVersion
{
    private static final String prefix = decodeString(stringToChars(""));
    private static final char dash = '-';
    private static final char dot = '.';
    private static final char space = ' ';
    private static final String pattern = decodeString(stringToChars(""));
    private final int major;
    private final int minor;
    private final String name;
    private final String suffix;
    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };

    /**
     * Creates a new protocol version.
     *
     * @param major
     *            version major number
     * @param minor
     *            version minor number
     * @param name
     *            version name
     * @param suffix
     *            version suffix text
     */
    public ProtocolVersion(int major, int minor, String name, String suffix)
    {
        Assert.greater(major, 0L, strings[0]);
        this.major = major;
        Assert.greaterOrEqual(minor, 0L, strings[0]);
        this.minor = minor;

        Assert.notNull(name);
        this.name = name;
        this.suffix = suffix;
    }

    /**
     * Creates a new protocol version by parsing the given text.
     *
     * @param text
     *            the text
     */
    public ProtocolVersion(String text)
    {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        Assert.isTrue(m.matches(), strings[1]);
        this.major = Integer.parseInt(m.group(1));
        this.minor = Integer.parseInt(m.group(2));
        this.name = m.group(3);
        this.suffix = m.group(4);
    }

    /**
     * Returns the major number of this version.
     *
     * @return the major number
     */
    public int getMajor()
    {
        return major;
    }

    /**
     * Returns the minor number of this version.
     *
     * @return the minor number
     */
    public int getMinor()
    {
        return minor;
    }

    /**
     * Returns the name of this version.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the suffix of this version.
     *
     * @return the suffix
     */
    public String getSuffix()
    {
        return suffix;
    }

    /**
     * Returns a string representation of this version.
     *
     * @return the string representation
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(prefix);
        sb.append(dash);
        sb.append(major);
        sb.append(dot);
        sb.append(minor);
        sb.append(dash);
        sb.append(name);
        if (suffix != null)
        {
            sb.append(space);
            sb.append(suffix);
        }
        return sb.toString();
    }

    private static char[] stringToChars(String s) {
        char[] buf = s.toCharArray();
        
        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ '^');
        }
        
        return buf;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = '\u000b'; break;
                case 1: key = '\n'; break;
                case 2: key = 'h'; break;
                case 3: key = 'a'; break;
                default: key = '^'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
        }
        
        return (new String(buf)).intern();
    }
}
