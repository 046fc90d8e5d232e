/*
 * Finds methods by predicate in two ways. find walks a class and its superclasses, checking
 * declared methods at each level and returning the first match. findSetters and findGetters filter
 * the union of public and declared methods, using name patterns held in messages combined with the
 * caller's predicate. getMethods supplies that union.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

public class MethodFinder extends UnaryFunction<Class, Method> {

    private final UnaryPredicate<? super Method> predicate;

    @SuppressWarnings("unchecked")
    public static Method find(Class clazz, UnaryPredicate<? super Method> predicate) {
        if (clazz == null) {
            return null;
        }

        // Declared methods include private ones but not inherited ones. That is why the search
        // moves to the superclass when nothing matches here.
        Method field = Algorithms.find(clazz.getDeclaredMethods(), predicate);
        if (field != null) {
            return field;
        }

        return find(clazz.getSuperclass(), predicate);
    }

    @SuppressWarnings("unchecked")
    public static Method[] findSetters(Class clazz, UnaryPredicate<Method> predicate) {
        // A method is kept only when both the name pattern and the caller's predicate accept it.
        Collection<Method> methods = Algorithms.copyIf(getMethods(clazz),
            new MethodNameEquals(messages[1])
                .and(predicate));

        return methods.toArray(new Method[methods.size()]);
    }

    public static Method[] findGetters(Class clazz, UnaryPredicate<Method> predicate) {
        // The chain groups as (first name or second name) and predicate. A method is kept when
        // either name pattern matches and the caller's predicate also holds.
        Collection<Method> methods = Algorithms.copyIf(getMethods(clazz),
            new MethodNameEquals(messages[2])
                .or(new MethodNameEquals(messages[3]))
                .and(predicate));

        return methods.toArray(new Method[methods.size()]);
    }

    private static Collection<Method> getMethods(Class clazz) {
        // getMethods brings in public methods inherited from superclasses and interfaces.
        // getDeclaredMethods adds this class's non-public ones. The set removes the overlap, since
        // a public method declared here appears in both.
        Set<Method> methods = CollectionTools.set(clazz.getMethods());
        methods.addAll(CollectionTools.set(clazz.getDeclaredMethods()));

        return methods;
    }

    public MethodFinder(UnaryPredicate<? super Method> predicate) {
        Assert.notNull(predicate);

        this.predicate = predicate;
    }

    @Override
    public Method evaluate(Class arg) {
        return find(arg, predicate);
    }

    @Override
    public String toString() {
        return messages[0] + predicate + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}
