/*
 * Holds evaluation state shared by expressions: a stack of the expressions currently open and a
 * map of named references to values already built. The caller pushes and pops expressions as they
 * open and close. ArrayExpression, JavaExpression and NullExpression use peekPrevios during
 * evaluate to find the expression that receives their result. ArrayExpression also stores its
 * array under its id through put, and get reads such references back.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.Map;
import java.util.Stack;

public class Context {

	private final Stack<Expression> expressions;
	private final Map<String, Object> references;

	public Context() {
		expressions = new Stack<Expression>();
		references = CollectionTools.newMap();
	}

	public Context push(Expression expression) {
		expressions.push(expression);
		return this;
	}

	/**
	 * pop and peek throw EmptyStackException when the stack is empty.
	 */
	public Expression pop() {
		return expressions.pop();
	}

	public Expression peek() {
		return expressions.peek();
	}

	/**
	 * Scans from the bottom for the same instance and returns the entry just below it: with stack
	 * [java, object, array] and current array, it returns object. If current is the bottom entry,
	 * get(-1) throws ArrayIndexOutOfBoundsException. If current is not on the stack, for example
	 * because it was already popped, the top entry is returned instead.
	 */
	public Expression peekPrevios(Expression current) {
		for (int i = 0, size = expressions.size(); i < size; i++) {
			if (current == expressions.get(i)) {
				return expressions.get(i - 1);
			}
		}

		return peek();
	}

	/**
	 * A later put under the same name replaces the earlier value.
	 */
	public Context put(String reference, Object value){
		references.put(reference, value);
		return this;
	}

	/**
	 * Returns null for a name that was never stored.
	 */
	public Object get(String reference){
		return references.get(reference);
	}

	public String toString() {
		return labels[1] + expressions + labels[0] + references + '}';
	}

	private static final String[] labels = {
			decodeString(encodeChars("")),
			decodeString(encodeChars(""))
	};

      // XORs the first character of strings shorter than two characters
      private static char[] encodeChars(final String string)
      {
            char[] chars = string.toCharArray();
            if (chars.length == 1)
                  chars[0] ^= 14;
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
                              c ^= 28;
                              break;
                        case 1:
                              c ^= 123;
                              break;
                        case 2:
                              c ^= 125;
                              break;
                        case 3:
                              c ^= 110;
                              break;
                        default:
                              c ^= 14;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }


}
