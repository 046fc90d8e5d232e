/*
 * Turns an expression's collected text into a Class object through a ClassResolver. The text comes
 * from the data field inherited from ShortenedExpression, and evaluate passes its string form to
 * the resolver unchanged. Substitutions and primitive names therefore behave exactly as the
 * supplied resolver defines them. The nested Creator ignores the attribute map and only passes its
 * resolver on to each new expression.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ClassExpression extends ShortenedExpression {

	/**
	 * Required non-null; every class name goes through it.
	 */
	private final ClassResolver classResolver;

	public ClassExpression(ClassResolver classResolver) {
		Assert.notNull(classResolver);
		this.classResolver = classResolver;
	}

	/**
	 * Shows the resolver followed by the parent's own toString output.
	 */
	public String toString() {
		return labels[1] + classResolver + labels[0] + super.toString();
	}

	protected Object evaluate() throws Exception {
		// A ResolvingException or any other failure propagates unchanged, as the declared
		// Exception.
		return classResolver.resolve(data.toString());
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
                  chars[0] ^= 59;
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
                              c ^= 83;
                              break;
                        case 1:
                              c ^= 57;
                              break;
                        case 2:
                              c ^= 114;
                              break;
                        case 3:
                              c ^= 99;
                              break;
                        default:
                              c ^= 59;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }



	public static class Creator implements ExpressionCreator {

		private final ClassResolver classResolver;

		public Creator(ClassResolver classResolver) {
			Assert.notNull(classResolver);
			this.classResolver = classResolver;
		}

		/**
		 * The attribute map is unused; each call returns a new expression that shares this
		 * creator's resolver.
		 */
		public ClassExpression create(Map<String, String> data) {
			return new ClassExpression(classResolver);
		}

	}

}
