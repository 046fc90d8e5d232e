/*
 * Invokes a method chosen by predicate on a target. It finds the method with MethodFinder's
 * superclass walk and calls setAccessible so private methods can be called. The overloads build
 * the predicate from a name pattern plus either explicit parameter types or types inferred from
 * the arguments. setProperty and getProperty prepend name prefixes held in messages. Static
 * methods report failure as ReflectionException, and evaluate applies a stored predicate and
 * argument array to each object it receives.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class MethodInvoker<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Method> predicate;
    private final Object[] args;

    public static <T> T invoke(Object target, UnaryPredicate<? super Method> predicate, Object... args) throws ReflectionException {
        try {
            // A Class target selects a method on that class, as for a static method. If no method
            // matches, the null from find causes an exception that is wrapped below.
            Method method = MethodFinder.find(target instanceof Class ? (Class) target : target.getClass(), predicate);
            method.setAccessible(true);
            return (T) method.invoke(target, args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static <T> T invoke(Object target, String methodName, Class[] parameterTypes, Object... args) throws ReflectionException {
        // With caller-supplied types the explicit flag is true. The overload below, which infers
        // types from the arguments, passes false.
        return invoke(target, new MethodNameEquals(methodName).and(new MethodParametersEqual(true, parameterTypes)), args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object target, String methodName, Object... args) throws ReflectionException {
        // Parameter types are inferred by mapping each argument through ObjectClass and copying
        // the results into a list.
        List classTypes = Algorithms.copy(TransformIterator.iterator(args, new ObjectClass()));
        return invoke(target, new MethodNameEquals(methodName).and(new MethodParametersEqual(false, classTypes)), args);
    }

    public static void setProperty(Object target, String propertyName, Object value) throws ReflectionException {
        // The property name is appended to a fixed prefix to form a method-name pattern. The value
        // is the only argument, so which overload is chosen depends on the value's inferred type.
        invoke(target, messages[4] + propertyName, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProperty(Object target, String propertyName, Object value) throws ReflectionException {
        // Either of two prefixed names is accepted. The value is forwarded as the call argument,
        // and no parameter-type filter applies, so the first method found with a matching name is
        // called.
        final Object ret = invoke(target, new MethodNameEquals(messages[3] + propertyName)
            .or(new MethodNameEquals(messages[2] + propertyName)), value);
        return (T) ret;
    }

    public MethodInvoker(UnaryPredicate<? super Method> predicate, Object... args) {
        Assert.notNull(predicate);

        this.predicate = predicate;
        this.args = args;
    }

    @Override
    public T evaluate(Object arg) {
        try {
            return invoke(arg, predicate, args);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        // Arrays.asList prints the stored arguments element by element.
        return messages[1] + predicate + messages[0] + Arrays.asList(args) + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};
}
