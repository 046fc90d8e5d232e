package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ArrayExpression$Creator implements ExpressionCreator {

	private final ClassResolver classResolver;

	public ArrayExpression$Creator(ClassResolver classResolver) {
		Assert.notNull(classResolver);
		this.classResolver = classResolver;
	}

	public ArrayExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
		return new ArrayExpression(
			data.get(mapKeys[1]), data.get(mapKeys[0]), data.get(mapKeys[2]), classResolver);
	}

	private static final String[] mapKeys = {
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars(""))
	};

      // XORs the first character of strings shorter than two characters
      private static char[] encodeChars(final String string)
      {
            char[] chars = string.toCharArray();
            if (chars.length == 1)
                  chars[0] ^= 32;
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
                              c ^= 68;
                              break;
                        case 1:
                              c ^= 16;
                              break;
                        case 2:
                              c ^= 59;
                              break;
                        case 3:
                              c ^= 79;
                              break;
                        default:
                              c ^= 32;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }


}
