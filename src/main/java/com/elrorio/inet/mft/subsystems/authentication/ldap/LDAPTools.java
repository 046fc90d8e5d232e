/*
 * Static helpers for LDAP code: escaping text before it is placed in a distinguished name or in a
 * search filter, and closing JNDI contexts and enumerations without letting a failure escape. Both
 * escape methods walk the input one character at a time. They swap each special character for a
 * replacement taken from the shared strings table and copy every other character unchanged. The
 * table is built once, when the class loads, by passing each literal through toXorChars and then
 * decode.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class LDAPTools {

    /**
     * Replacement texts for the escape methods; the index used for each special character is fixed
     * in the switch statements, so reordering entries changes which text each character maps to.
     */
    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),};

    public static boolean controlFlag = false;

    /**
     * Builds an escaped copy of a DN value: a leading space or '#' gets a backslash in front, then
     * each character listed in the switch is replaced by its table entry. Empty input yields an
     * empty string; null input throws NullPointerException at length().
     */
    public static String escapeDN(String string) {
        boolean debug = controlFlag;
        StringBuffer stringbuffer = new StringBuffer();
        // Only the original first character is tested, and this runs before the loop so the
        // backslash lands at position 0 of the output.
        if (string.length() > 0 && (string.charAt(0) == ' ' || string.charAt(0) == '#')) {
            stringbuffer.append('\\');
        }
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '\\':
                    stringbuffer.append(strings[9]);
                    break;
                case ',':
                    stringbuffer.append(strings[6]);
                    break;
                case '+':
                    stringbuffer.append(strings[5]);
                    break;
                case '\"':
                    stringbuffer.append(strings[7]);
                    break;
                case '<':
                    stringbuffer.append(strings[11]);
                    break;
                case '>':
                    stringbuffer.append(strings[10]);
                    break;
                case ';':
                    stringbuffer.append(strings[8]);
                    break;
                default:
                    stringbuffer.append(c);
                    break;
            }

            if (debug) {
                break;
            }
        }

        // a trailing space must be escaped
        if (string.length() > 1 && string.charAt(string.length() - 1) == ' ') {
            // Space is not in the switch, so the last appended character is the copied space and
            // inserting at length-1 puts the backslash right before it, as "ab " becomes "ab\ ". A
            // one-character input is excluded by the >1 test, so a lone space is escaped once, by
            // the leading rule, giving "\ ".
            stringbuffer.insert(stringbuffer.length() - 1, '\\');
        }
        return stringbuffer.toString();
    }

    /**
     * Builds an escaped copy for a search filter value: backslash, '*', '(', ')' and the NUL
     * character are each replaced by their table entries, and all other characters are copied.
     * Unlike escapeDN it has no rules that depend on position.
     */
    public static String escapeFilter(String string) {
        boolean skipEarlyExit = controlFlag;
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '\\':
                    stringbuffer.append(strings[1]);
                    break;
                case '*':
                    stringbuffer.append(strings[2]);
                    break;
                case '(':
                    stringbuffer.append(strings[0]);
                    break;
                case ')':
                    stringbuffer.append(strings[3]);
                    break;
                case '\000':
                    stringbuffer.append(strings[4]);
                    break;
                default:
                    stringbuffer.append(c);
                    break;
            }

            if (skipEarlyExit) {
                break;
            }
        }

        return stringbuffer.toString();
    }


    /**
     * Does nothing for null and discards anything close throws, including Errors since Throwable
     * is caught, so it can run in a finally block without hiding an earlier exception.
     */
    public static void close(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Same null check and swallowing of Throwable as the Context overload.
     */
    public static void close(NamingEnumeration namingEnumeration) {
        if (namingEnumeration == null) {
            return;
        }
        try {
            namingEnumeration.close();
        } catch (Throwable ignore) {
        }
    }

    private LDAPTools() {
    }

    /**
     * Returns the characters of s; only a one-character string has its single char XORed with 100
     * first, and decode then overwrites this same array.
     */
    private static char[] toXorChars(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 100);
        }
        return charArray;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5, using 2, 90, 15, 76 and 100 for
     * positions 0 to 4 and then repeating, so position 7 uses 15. The result is interned, so equal
     * entries share one String instance.
     */
    private static String decode(char[] charArray) {

        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            char sChar = charArray[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 100;
                    break;
            }
            charArray[i] = (char) (sChar ^ key);
        }
        return new String(charArray).intern();    }
}
