/*
 * Performs a call for its effect on an existing target. The target is the resolved class when
 * targetClass is set, otherwise the value of the expression context.peekPrevios returns. It
 * invokes a named method or a property/index accessor. Java arrays are handled directly through
 * java.lang.reflect.Array for the two accessor prefixes. The result is stored under id if one is
 * given but is not forwarded to another expression's parameters. At least one of method, property
 * or index must be set, or evaluation fails.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ReflectionTools;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class VoidExpression implements Expression {

    private final String id;
    private final String targetClass;
    private final String method;
    private final String property;
    private final String index;
    private final ClassResolver classResolver;
    /**
     * Call arguments in arrival order; invokeIndexMethod inserts the parsed index at the front or
     * end.
     */
    private final List<Object> parameters;
    private Object result;
    private boolean evaluated;

    public VoidExpression(String id, String targetClass, String method, String property, String index, ClassResolver classResolver) {
        this.id = id;
        this.targetClass = targetClass;
        this.method = method;
        this.property = property;
        this.index = index;
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        this.parameters = CollectionTools.newLinkedList();
    }

    public VoidExpression withParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    public VoidExpression withData(String data) {
        //ignore
        return this;
    }

    public Object evaluate(Context context) throws Expression.EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            // The target is resolved on every evaluation attempt until one succeeds; once
            // evaluated is true, the cached result is returned.
            result = evaluate(resolveTarget(context));
            storeReference(result, context);
            evaluated = true;
            return result;
        } catch (Exception ex) {
            throw new Expression.EvaluationException(ex);
        }
    }

    public String toString() {
        return encodedStrings[6] + id + '\'' +
                encodedStrings[10] + targetClass + '\'' +
                encodedStrings[2] + method + '\'' +
                encodedStrings[8] + property + '\'' +
                encodedStrings[5] + index + '\'' +
                encodedStrings[9] + classResolver +
                encodedStrings[3] + parameters +
                encodedStrings[4] + result +
                encodedStrings[7] + evaluated +
                '}';
    }

    private Object resolveTarget(Context context) throws Exception {
        // Without a targetClass, the previous expression is evaluated; for ObjectExpression and
        // ShortenedExpression a repeat call just returns the cached value.
        return StringTools.isValidString(targetClass) ? getTargetClass() : context.peekPrevios(this).evaluate(context);
    }

    private Object getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Precedence is method, then property, then index. There is no field or constructor path here.
     */
    private Object evaluate(Object target) throws Exception {
        if (StringTools.isValidString(method)) {
            return invokeMethod(target, method);
        } else if (StringTools.isValidString(property)) {
            return invokePropertyMethod(target);
        } else if (StringTools.isValidString(index)) {
            return invokeIndexMethod(target);
        }
        // Reached only when none of method, property or index is a valid string.
        throw new Exception(encodedStrings[12]);
    }

    private Object invokeMethod(Object target, String method) throws Exception {
        // Arrays bypass MethodInvoker, since accessor names cannot be reflected on an array; only
        // the two prefix names are accepted there.
        return ReflectionTools.isArray(target) ? invokeArrayMethod(target, method) : MethodInvoker.invoke(target, method, parameters.toArray());
    }

    private Object invokePropertyMethod(Object target) throws Exception {
        return invokeMethod(target, resolveMethodPrefix() + capitalizeFirstLetter(property));
    }

    /**
     * The prefix is picked before the index is added, from the caller-supplied parameters only.
     * For example, index "3" with no parameters gives entry 1 and [3]; index "3" with parameter v
     * gives entry 0 and [3, v].
     */
    private Object invokeIndexMethod(Object target) throws Exception {
        String method = resolveMethodPrefix();

        Integer i = new Integer(index);
        if (parameters.isEmpty()) {
            parameters.add(i);
            if(ShortenedExpression.prependIndex) {
                parameters.add(0, i);
            }
        } else {
            parameters.add(0, i);
        }

        return invokeMethod(target, method);
    }

    /**
     * The two prefixes double as array read and write selectors. Continuing the example, [3] reads
     * Array.get(array, 3), while [3, v] performs Array.set(array, 3, v) and returns v. A
     * non-Integer first parameter throws ClassCastException, and a bad position throws an
     * out-of-bounds exception; evaluate wraps both.
     */
    private Object invokeArrayMethod(Object array, String method) throws Exception {
        if (encodedStrings[1].equals(method)) {
            return Array.get(array, (Integer) parameters.get(0));
        } else if (encodedStrings[0].equals(method)) {
            Object newElement = parameters.get(1);
            Array.set(array, (Integer) parameters.get(0), newElement);
            return newElement;
        }
        // Any other method name on an array target fails, with the name appended to the message.
        throw new Exception(encodedStrings[11] + method);
    }

    private String resolveMethodPrefix() {
        // Empty parameter list selects entry 1, the array read path; otherwise entry 0, the write
        // path.
        return parameters.isEmpty() ? encodedStrings[1] : encodedStrings[0];
    }

    private String capitalizeFirstLetter(String string) {
        char firstChar = string.charAt(0);
        // An already capitalized string is returned unchanged; an empty one would fail at
        // charAt(0).
        return Character.isUpperCase(firstChar) ? string : Character.toUpperCase(firstChar) + string.substring(1);
    }

    private void storeReference(Object bean, Context context) {
        // Without a valid id, the result is only returned from evaluate and otherwise discarded.
        if (StringTools.isValidString(id)) {
            context.put(id, bean);
        }
    }

    private static final String[] encodedStrings;

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 18);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; length > i; ++i) {
            char[] target = decoded;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 18;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(decoded).intern();
    }

    static {
        // Filled once at class initialization; also consulted as method names by
        // invokeArrayMethod.
        encodedStrings = new String[]{
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
        };
    }

    public static class Creator implements ExpressionCreator {

        private final ClassResolver classResolver;

        public Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);
            this.classResolver = classResolver;
        }

        /**
         * Attribute keys come from this nested table; a missing attribute yields a null field that
         * is then treated as absent.
         */
        public VoidExpression create(Map<String, String> metadata) throws ExpressionCreator.CreationException {
            return new VoidExpression(metadata.get(encodedStrings[2]), metadata.get(encodedStrings[0]),
                    metadata.get(encodedStrings[1]), metadata.get(encodedStrings[3]), metadata.get(encodedStrings[4]), classResolver);
        }

        private static final String[] encodedStrings;

        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 9);
            }
            return chars;
        }

        /**
         * XORs each character in place with a key chosen by position modulo 5, then interns the
         * result.
         */
        private static String decode(char[] chars) {
            int length = chars.length;
            char[] decoded = chars;
            for (int i = 0; length > i; ++i) {
                char[] target = decoded;
                int index = i;
                char c = target[index];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 41;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 9;
                        break;
                }
                target[index] = (char) (c ^ key);
            }
            return new String(decoded).intern();
        }

        static {
            encodedStrings = new String[]{
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
            };
        }
    }
}
