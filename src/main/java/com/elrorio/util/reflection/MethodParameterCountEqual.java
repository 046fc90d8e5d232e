/*
 * Accepts methods with exactly a fixed number of parameters. With MethodFinder it can tell
 * overloads apart by how many parameters they take.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodParameterCountEqual extends UnaryPredicate<Method> {

    private final int count;

    public MethodParameterCountEqual(int count) {
        // A negative count is rejected at construction, since no method has fewer than zero
        // parameters. messages[1] is the failure message given to Assert.
        Assert.greaterOrEqual(count, 0L, messages[1]);

        this.count = count;
    }

    @Override
    public boolean evaluate(Method method) {
        // A varargs parameter counts as one, so count 1 matches both m(String) and m(String...).
        return method.getParameterTypes().length == count;
    }

    @Override
    public String toString() {
        // Prints the count after the prefix and closes with a brace.
        return messages[0] + count + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {decode(toChars("")),
            decode(toChars(""))};
}
