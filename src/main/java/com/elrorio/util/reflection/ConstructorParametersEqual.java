/*
 * Tests whether a constructor's parameter types match a fixed list. The comparison is done by
 * ReflectionTools.match, with the explicit flag passed straight through. Instances can be given to
 * ConstructorFinder as its predicate.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;

public class ConstructorParametersEqual extends UnaryPredicate<Constructor> {

    private final boolean explicit;
    /**
     * The varargs constructor stores the array reference as given. If the caller changes that
     * array later, what this predicate matches changes with it.
     */
    private final Class[] parameterTypes;

    public ConstructorParametersEqual(boolean explicit, Class... parameterTypes) {
        this.explicit = explicit;
        this.parameterTypes = parameterTypes;
    }

    public ConstructorParametersEqual(boolean explicit, Collection<Class> parameterTypes) {
        // The collection is copied into a new array of its current size, so later changes to the
        // collection do not affect the predicate.
        this(explicit, parameterTypes.toArray(new Class[parameterTypes.size()]));
    }

    @Override
    public boolean evaluate(Constructor object) {
        return ReflectionTools.match(object.getParameterTypes(), parameterTypes, explicit);
    }

    @Override
    public String toString() {
        // Prints the flag and then the types. Arrays.asList gives readable element output, where
        // the raw array would print only its identity.
        return messages[1] + explicit + messages[0] + Arrays.asList(parameterTypes) + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {decode(toChars("")),
            decode(toChars(""))};
}
