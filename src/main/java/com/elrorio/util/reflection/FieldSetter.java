/*
 * Assigns a value to a field found by predicate, using FieldFinder's superclass walk and
 * setAccessible to reach private and inherited fields. The static set methods return the target
 * itself. A FieldSetter instance binds one predicate and one value, so evaluate can apply the same
 * assignment to many objects.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldSetter extends UnaryFunction<Object, Object> {

    private final UnaryPredicate<? super Field> predicate;
    /**
     * May be null. Field.set accepts null for a reference-typed field, but rejects it for a
     * primitive field, and that failure becomes a ReflectionException.
     */
    private final Object value;

    public static Object set(Object target, UnaryPredicate<? super Field> predicate, Object value) throws ReflectionException {
        try {
            // A Class target selects a static field of that class; otherwise the target's runtime
            // class is searched. If no field matches, the null field causes an exception that is
            // wrapped below.
            Field field = FieldFinder.find(target instanceof Class ? ((Class) target) : target.getClass(), predicate);
            field.setAccessible(true);
            field.set(target, value);
            // Returning the target instead of the old value lets evaluate pass each object through
            // unchanged after the assignment.
            return target;
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static Object set(Object target, String fieldName, Object value) throws ReflectionException {
        return set(target, new FieldNameEquals(fieldName), value);
    }

    public FieldSetter(UnaryPredicate<? super Field> predicate, Object value) {
        Assert.notNull(predicate);

        this.predicate = predicate;
        this.value = value;
    }

    @Override
    public Object evaluate(Object arg) {
        try {
            return set(arg, predicate, value);
        } catch (Exception e) {
            // Checked failures from set come out of the function interface as unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return messages[1] + predicate + messages[0] + value + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {decode(toChars("")), decode(toChars(""))};
}
