/*
 * Represents a null value: evaluation adds one null parameter to the expression that
 * Context.peekPrevios finds, and only on the first call. withParameter and withData ignore their
 * input, so nested content has no effect. The nested Creator ignores its attributes and returns a
 * new instance each time.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class NullExpression implements Expression {

	private boolean evaluated;

	public NullExpression withParameter(Object parameter){
		//noop
		return this;
	}

	public NullExpression withData(String data){
		//noop
		return this;
	}

	public Object evaluate(Context context) throws Expression.EvaluationException {
		// Later calls return null without adding another null to the parent.
		if (evaluated) return null;

		Expression current = context.peekPrevios(this);
		// The parent gets null at this position: in an ArrayExpression over an object type that
		// slot stays null, while for a primitive component type Array.set rejects the null with
		// IllegalArgumentException.
		current.withParameter(null);
		evaluated = true;

		return null;
	}

	public String toString() {
		// Shows only whether the expression has been evaluated.
		return label + evaluated + '}';
	}

	private static final String label = decodeString(encodeChars(""));

      // XORs the first character of strings shorter than two characters
      private static char[] encodeChars(final String string)
      {
            char[] chars = string.toCharArray();
            if (chars.length == 1)
                  chars[0] ^= 53;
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
                              c ^= 53;
                              break;
                        case 1:
                              c ^= 66;
                              break;
                        case 2:
                              c ^= 101;
                              break;
                        case 3:
                              c ^= 1;
                              break;
                        default:
                              c ^= 53;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }



	public static class Creator implements ExpressionCreator {

		public NullExpression create(Map<String, String> data) {
			return new NullExpression();
		}

	}

}
