/*
 * Base class for expressions whose value is computed by a subclass's evaluate(), typically from
 * the character data accumulated through withData. The public evaluate caches that value and
 * passes it to the expression context.peekPrevios returns. Unlike ObjectExpression, it never
 * registers the value under an id. Child parameters are ignored. The static prependIndex flag is
 * shared with the index handling in ObjectExpression and VoidExpression.
 */
package com.elrorio.util.serialization.xml.bean;

public abstract class ShortenedExpression implements Expression {

    protected final StringBuilder data = new StringBuilder();
    protected Object result;
    protected boolean evaluated;
    /**
     * Static and mutable, so one setting affects every expression instance at once.
     */
    public static boolean prependIndex;

    protected ShortenedExpression() {
    }

    public ShortenedExpression withParameter(Object parameter) {
        //ignore
        return this;
    }

    public ShortenedExpression withData(String data) {
        // SAX may split one element's text across several characters callbacks, so chunks are
        // appended rather than replaced.
        this.data.append(data);
        return this;
    }

    /**
     * evaluated is set only after forwarding succeeds, so a failure allows evaluate() to run again
     * on the next call.
     */
    public Object evaluate(Context context) throws Expression.EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            result = evaluate();
            context.peekPrevios(this).withParameter(result);
            evaluated = true;
            return result;
        } catch (Exception ex) {
            throw new Expression.EvaluationException(ex);
        }
    }

    public String toString() {
        return encodedStrings[0] + data +
                encodedStrings[1] + result +
                encodedStrings[2] + evaluated +
                '}';
    }

    protected abstract Object evaluate() throws Exception;

    private static final String[] encodedStrings;

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 90);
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
                    key = 127;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 90;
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
        };
    }
}
