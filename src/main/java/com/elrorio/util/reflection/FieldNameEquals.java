/*
 * Accepts a field whose name fully matches a regular expression compiled once, at construction.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldNameEquals extends UnaryPredicate<Field> {

    private final Pattern regex;

    public FieldNameEquals(String regex) {
        // Compiling here means an invalid pattern fails at once with PatternSyntaxException
        // instead of on each evaluation.
        this.regex = Pattern.compile(regex);
    }

    @Override
    public boolean evaluate(Field object) {
        Matcher matcher = regex.matcher(object.getName());

        // matches needs the whole name to match. The pattern id accepts a field named id but not
        // userId; to match the suffix, use .*id.
        return matcher.matches();
    }

    @Override
    public String toString() {
        // Pattern.toString gives the source text of the pattern.
        return prefix + regex + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String prefix = decode(toChars(""));
}
