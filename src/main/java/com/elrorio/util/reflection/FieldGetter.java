/*
 * Reads a field's value by reflection. It locates the field with FieldFinder and calls
 * setAccessible so private fields can be read. The static get methods report every failure as a
 * checked ReflectionException. evaluate, used when the getter acts as a unary function, rewraps
 * that as an unchecked IllegalArgumentException.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldGetter<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Field> predicate;

    public static <T> T get(Object target, UnaryPredicate<? super Field> predicate) throws ReflectionException {
        try {
            // Passing a Class reads a static field of that class; any other object is searched
            // through its runtime class. If no field matches, find returns null, and the resulting
            // NullPointerException is caught below and wrapped like any other failure.
            Field field = FieldFinder.find(target instanceof Class ? ((Class) target) : target.getClass(), predicate);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static <T> T get(Object target, String fieldName) throws ReflectionException {
        // The name is compiled as a regular expression that must match the whole field name.
        // Characters such as '.' or '$' therefore act as pattern syntax.
        return get(target, new FieldNameEquals(fieldName));
    }

    public FieldGetter(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);

        this.predicate = predicate;
    }

    @Override
    public T evaluate(Object arg) {
        try {
            return get(arg, predicate);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return prefix + predicate + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String prefix = decode(toChars(""));
}
