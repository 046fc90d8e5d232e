/*
 * Collects values from nested expressions and, when evaluated, forwards each one in order to the
 * expression that Context.peekPrevios finds, then returns its own list. The evaluated flag makes
 * any later evaluate return the list without forwarding the values again. The nested Creator
 * ignores its attributes and returns a new instance each time.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JavaExpression implements Expression {

	/**
	 * Insertion-ordered; evaluate returns this list itself, so parameters added after evaluation
	 * also appear in the list the caller already holds.
	 */
	private final List<Object> objects;

	private boolean evaluated;

	public JavaExpression() {
		objects = CollectionTools.newLinkedList();
	}

	public JavaExpression withParameter(Object parameter) {
		objects.add(parameter);
		return this;
	}

	/**
	 * Character content is ignored.
	 */
	public JavaExpression withData(String data) {
		return this;
	}

	public Object evaluate(Context context) throws Expression.EvaluationException {
		// A second call skips forwarding, so the receiver never gets the values twice.
		if (evaluated) return objects;

		// If this expression is still on the stack but at the bottom, peekPrevios has no entry
		// below it and throws; if this expression is no longer on the stack, the current top
		// receives the values.
		Expression current = context.peekPrevios(this);
		for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
			Object object = (Object) iterator.next();
			current.withParameter(object);
		}

		evaluated = true;

		return objects;
	}

	public String toString() {
		return label + objects + '}';
	}

	private static final String label = decodeString(encodeChars(""));

      // XORs the first character of strings shorter than two characters
      private static char[] encodeChars(final String string)
      {
            char[] chars = string.toCharArray();
            if (chars.length == 1)
                  chars[0] ^= 21;
            return chars;
      }


      // XORs each character with a key that repeats every five positions
      private static String decodeString(final char[] chars)
      {
            int len = chars.length;
            for (int i = 0; i < len; i++)
            {
                  char c = chars[i];
                  switch (i % 5)
                  {
                        case 0:
                              c ^= 34;
                              break;
                        case 1:
                              c ^= 2;
                              break;
                        case 2:
                              c ^= 89;
                              break;
                        case 3:
                              c ^= 33;
                              break;
                        default:
                              c ^= 21;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }



	public static class Creator implements ExpressionCreator {

		public JavaExpression create(Map<String, String> data) {
			return new JavaExpression();
		}

	}

}
