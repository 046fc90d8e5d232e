/*
 * Finds a field by predicate. It searches the class's own declared fields first, then recurses up
 * the superclass chain until a match is found or the chain ends. FieldGetter and FieldSetter rely
 * on this walk to reach private fields inherited from ancestors.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldFinder extends UnaryFunction<Class, Field> {

    private final UnaryPredicate<? super Field> predicate;

    public static Field find(Class clazz, UnaryPredicate<? super Field> predicate) {
        // The recursion ends here. The superclass of Object, of an interface or of a primitive
        // type is null, so a search with no match returns null.
        if (clazz == null) {
            return null;
        }

        Field field = Algorithms.find(clazz.getDeclaredFields(), predicate);
        if (field != null) {
            return field;
        }

        // The subclass is searched first, so its field shadows a same-named field in an ancestor.
        return find(clazz.getSuperclass(), predicate);
    }

    public FieldFinder(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);

        this.predicate = predicate;
    }

    @Override
    public Field evaluate(Class arg) {
        return find(arg, predicate);
    }

    @Override
    public String toString() {
        return prefix + predicate + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String prefix = decode(toChars(""));
}
