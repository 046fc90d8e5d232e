/*
 * Finds a constructor declared directly on a class that satisfies a predicate, either through the
 * static find or as a unary function holding a fixed predicate. Only getDeclaredConstructors is
 * searched, so superclass constructors are never considered. The first match returned by
 * Algorithms.find wins.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;

public class ConstructorFinder extends UnaryFunction<Class, Constructor> {

    private final UnaryPredicate<? super Constructor> predicate;

    public static Constructor find(Class clazz, UnaryPredicate<? super Constructor> predicate) {
        // A null class yields null instead of an exception, so evaluate can be applied to absent
        // values.
        if (clazz == null) {
            return null;
        }

        return Algorithms.find(clazz.getDeclaredConstructors(), predicate);
    }

    public ConstructorFinder(UnaryPredicate<? super Constructor> predicate) {
        // Rejecting null here means evaluate never runs with a null predicate.
        Assert.notNull(predicate);

        this.predicate = predicate;
    }

    @Override
    public Constructor evaluate(Class object) {
        return find(object, predicate);
    }

    @Override
    public String toString() {
        // The predicate's own toString is embedded, so nested predicates print recursively.
        return prefix + predicate + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String prefix = decode(toChars(""));
}
