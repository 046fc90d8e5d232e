/*
 * Builds one value per parsed element. If a reference id is set, it fetches an earlier result from
 * the shared Context. Otherwise it resolves a class and either calls a constructor, calls a named
 * method or property/index accessor, or reads a field. Child expressions feed arguments in through
 * withParameter before evaluate runs. evaluate then hands its result on via withParameter to the
 * expression context.peekPrevios returns, and registers it under its own id. The nested Creator
 * maps an element's attribute metadata onto the constructor arguments.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.ConstructorInvoker;
import com.elrorio.util.reflection.FieldGetter;
import com.elrorio.util.reflection.MethodInvoker;

import java.util.List;
import java.util.Map;

public class ObjectExpression implements Expression {

    private final String id;
    private final String idRef;
    private final String targetClass;
    private final String field;
    private final String method;
    private final String property;
    private final String index;
    private final ClassResolver classResolver;
    /**
     * Arguments in the order withParameter received them; invokeIndexMethod inserts the parsed
     * index into this same list, so it is mutated during evaluation.
     */
    private final List<Object> parameters;
    /**
     * result and evaluated together make evaluate run its reflective call at most once
     * successfully; later calls return the cached value.
     */
    private Object result;
    private boolean evaluated;

    /**
     * Only classResolver is required; every string may be null, and each is treated as absent
     * wherever StringTools.isValidString rejects it.
     */
    public ObjectExpression(String id, String idRef, String targetClass, String field, String method, String property, String index, ClassResolver classResolver) {
        this.id = id;
        this.idRef = idRef;
        this.targetClass = targetClass;
        this.field = field;
        this.method = method;
        this.property = property;
        this.index = index;
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        this.parameters = CollectionTools.newLinkedList();
    }

    /**
     * Returns this so calls chain; call order fixes argument order for the eventual constructor or
     * method call.
     */
    public ObjectExpression withParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    /**
     * Character content is discarded; this expression gets values only through parameters.
     */
    public ObjectExpression withData(String data) {
        //ignore
        return this;
    }

    /**
     * evaluated is set only after lookup, forwarding and id registration have all succeeded, so a
     * failure leaves the expression unevaluated; any index already inserted into parameters stays
     * there for a retry.
     */
    public Object evaluate(Context context) throws Expression.EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            // A valid idRef takes precedence over targetClass, method, property, index and field,
            // which are then ignored entirely.
            result = StringTools.isValidString(idRef) ? context.get(idRef) : evaluate(getTargetClass());
            // The result is passed to the expression below before being stored under id, so a
            // failure while forwarding means no reference is registered.
            context.peekPrevios(this).withParameter(result);
            storeReference(result, context);
            evaluated = true;
            return result;
        } catch (Exception ex) {
            throw new Expression.EvaluationException(ex);
        }
    }

    public String toString() {
        final boolean previous = ShortenedExpression.prependIndex;
        // Lists every field, including the accumulated parameters and cached result, for
        // diagnostics.
        String s = encodedStrings[9] + id + '\'' +
                encodedStrings[4] + idRef + '\'' +
                encodedStrings[3] + targetClass + '\'' +
                encodedStrings[13] + field + '\'' +
                encodedStrings[10] + method + '\'' +
                encodedStrings[5] + property + '\'' +
                encodedStrings[7] + index + '\'' +
                encodedStrings[8] + classResolver +
                encodedStrings[6] + parameters +
                encodedStrings[11] + result +
                encodedStrings[12] + evaluated +
                '}';
        // flips the shared index flag when the event mode is set
        if (AbstractEvent.mode != 0) {
            ShortenedExpression.prependIndex = !previous;
        }
        return s;
    }

    /**
     * Resolver exceptions propagate unchanged here and are wrapped by evaluate.
     */
    private Class getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Fixed precedence: method, then property, then index, then field, else the constructor. If
     * both method and property are set, property is ignored. A method value equal to table entry 0
     * also selects the constructor rather than a method call.
     */
    private Object evaluate(Class targetClass) throws Exception {
        if (StringTools.isValidString(method)) {
            return method.equals(encodedStrings[0]) ? invokeConstructor(targetClass) : invokeMethod(targetClass, method);
        } else if (StringTools.isValidString(property)) {
            return invokePropertyMethod(targetClass);
        } else if (StringTools.isValidString(index)) {
            return invokeIndexMethod(targetClass);
        } else if (StringTools.isValidString(field)) {
            return getField(targetClass);
        }
        return invokeConstructor(targetClass);
    }

    /**
     * toArray passes a snapshot of the current arguments in list order.
     */
    private Object invokeConstructor(Class clazz) throws Exception {
        return ConstructorInvoker.invoke(clazz, parameters.toArray());
    }

    private Object invokeMethod(Object target, String method) throws Exception {
        return MethodInvoker.invoke(target, method, parameters.toArray());
    }

    /**
     * The accessor name is the prefix plus the property with its first letter capitalized. For
     * example, property "name" with no parameters becomes table entry 2 followed by "Name"; with
     * parameters, table entry 1 is used instead.
     */
    private Object invokePropertyMethod(Object target) throws Exception {
        return invokeMethod(target, resolveMethodPrefix() + capitalizeFirstLetter(property));
    }

    /**
     * The prefix is chosen before the index is inserted, so it reflects only the parameters
     * supplied by children. A non-numeric index makes the Integer constructor throw
     * NumberFormatException, which evaluate wraps.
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
            // With caller arguments the index goes first. For example, index "2" with parameters
            // [x] becomes [2, x].
            parameters.add(0, i);
        }

        return invokeMethod(target, method);
    }

    private Object getField(Object target) throws Exception {
        return FieldGetter.get(target, field);
    }

    /**
     * Empty parameter list selects entry 2, any parameters select entry 1.
     */
    private String resolveMethodPrefix() {
        return parameters.isEmpty() ? encodedStrings[2] : encodedStrings[1];
    }

    /**
     * A string that already starts upper case is returned unchanged; an empty string would fail at
     * charAt(0).
     */
    private String capitalizeFirstLetter(String string) {
        char firstChar = string.charAt(0);
        return Character.isUpperCase(firstChar) ? string : Character.toUpperCase(firstChar) + string.substring(1);
    }

    /**
     * Without a valid id nothing is registered, so the result can only reach others through the
     * forwarded parameter.
     */
    private void storeReference(Object bean, Context context) {
        if (StringTools.isValidString(id)) {
            context.put(id, bean);
        }
    }

    /**
     * Built once in the static initializer; toString, evaluate and resolveMethodPrefix all index
     * into it.
     */
    private static final String[] encodedStrings;

    /**
     * toCharArray yields a fresh array, and a single-character input gets an extra XOR with 6
     * before decode.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each character with a key chosen by its position modulo
     * 5, then interns the string.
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
                    key = 66;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 6;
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

    /**
     * Builds ObjectExpressions from an element's attribute map. Keys absent from the map arrive as
     * null fields.
     */
    public static class Creator implements ExpressionCreator {

        private final ClassResolver classResolver;

        public Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);
            this.classResolver = classResolver;
        }

        /**
         * Keys come from Creator's own table, not the outer class's, so the indices here do not
         * line up with the outer table's.
         */
        public ObjectExpression create(Map<String, String> metadata) throws ExpressionCreator.CreationException {
            return new ObjectExpression(metadata.get(encodedStrings[6]), metadata.get(encodedStrings[0]), metadata.get(encodedStrings[2]),
                    metadata.get(encodedStrings[1]), metadata.get(encodedStrings[5]), metadata.get(encodedStrings[4]), metadata.get(encodedStrings[3]), classResolver);
        }

        private static final String[] encodedStrings;

        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 40);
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
                        key = 63;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 120;
                        break;
                    default:
                        key = 40;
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
                    decode(prepare("")),
                    decode(prepare("")),
            };
        }
    }
}
