/*
 * Accepts a method whose name fully matches a regular expression compiled once, at construction.
 * MethodFinder and MethodInvoker use it to select methods by name.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MethodNameEquals extends UnaryPredicate<Method> {

    private final Pattern regex;

    public MethodNameEquals(String regex) {
        // An invalid pattern fails here with PatternSyntaxException. Because the text is a regex,
        // a name containing '.' or '$' is read as pattern syntax.
        this.regex = Pattern.compile(regex);
    }

    @Override
    public boolean evaluate(Method method) {
        Matcher matcher = regex.matcher(method.getName());

        // A full match is required, so the pattern get accepts get but not getName.
        return matcher.matches();
    }

    @Override
    public String toString() {
        // Built from the prefix, the pattern text, a quote and a closing brace, in that order.
        StringBuilder str = new StringBuilder();
        str.append(prefix);
        str.append(regex);
        str.append('\'');
        str.append('}');
        return str.toString();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String prefix = decode(toChars(""));
}
