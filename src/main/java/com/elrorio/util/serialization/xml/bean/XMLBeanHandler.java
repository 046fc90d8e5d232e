/*
 * SAX handler that turns an XML document into objects. Each opening element becomes an Expression
 * built by the factory from its name and attributes, and is pushed on the shared Context stack.
 * Each closing element pops the top expression and evaluates it against the remaining stack. The
 * handler itself sits at the bottom of that stack, so values forwarded to it by top-level
 * expressions are collected in results for the caller.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBeanHandler<T> extends DefaultHandler implements Expression {

    private final ExpressionFactory expressionFactory;
    private final Context context;
    /**
     * Filled in the order top-level expressions forward their values.
     */
    private final List<Object> results;

    public XMLBeanHandler(ExpressionFactory expressionFactory) {
        Assert.notNull(expressionFactory);
        this.expressionFactory = expressionFactory;
        this.context = new Context();
        this.results = CollectionTools.newLinkedList();

        this.context.push(this); //receives the results of top-level expressions
    }

    public Expression withParameter(Object parameter) {
        results.add(parameter);
        return this;
    }

    public Expression withData(String data) {
        //ignore
        return this;
    }

    /**
     * Returns the handler itself and does no work; its role is only to receive values as the
     * bottom stack entry.
     */
    public Object evaluate(Context context) throws Expression.EvaluationException {
        return this;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            // Factory or attribute conversion errors are wrapped in SAXException, which aborts the
            // parse.
            Expression expression = expressionFactory.create(qName, SAXTools.attributes2Map(attributes));
            context.push(expression);
        } catch (Exception ex) {
            throw new SAXException(ex);
        }
    }


    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // The expression is popped before evaluating, so during evaluate the context's top is
            // the enclosing element's expression.
            Expression expression = context.pop();
            expression.evaluate(context);
        } catch (Exception ex) {
            throw new SAXException(ex);
        }
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        // Text goes to whichever expression is currently on top, possibly in several chunks per
        // element.
        context.peek().withData(new String(ch, start, length));
    }

    public List<Object> getResults() {
        // Returns the internal list itself, so changes by the caller affect later getResult calls.
        return results;
    }

    /**
     * The method's own type parameter shadows the class's T. The cast is unchecked, so a mismatch
     * surfaces only where the value is used, and an index beyond the collected results throws.
     */
    public <T> T getResult(int index) {
        return (T) results.get(index);
    }

    public String toString() {
        return encodedStrings[3] + expressionFactory +
                encodedStrings[2] + context +
                encodedStrings[0] + results +
                encodedStrings[1] + super.toString();
    }

    private static final String[] encodedStrings;

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 76);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5, then interns the
     * string.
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
                    key = 111;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 76;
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
        };
    }
}
