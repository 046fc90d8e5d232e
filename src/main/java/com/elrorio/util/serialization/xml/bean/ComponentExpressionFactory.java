/*
 * Maps element names to ExpressionCreators and uses them to build Expression objects from an
 * element name and its attribute map. createDefault registers fifteen creators, one each for
 * JavaExpression, ObjectExpression, VoidExpression, StringExpression, ClassExpression,
 * NullExpression, ArrayExpression and the seven primitive-wrapper expressions. The creators that
 * resolve types share the one ClassResolver passed in. The table is mutable through withCreator,
 * and create only looks names up in it.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

public class ComponentExpressionFactory implements ExpressionFactory {

	private final Map<String, ExpressionCreator> creators;

	/**
	 * Each call builds a fresh map and fresh creators; only the given resolver is shared between
	 * them.
	 */
	public static ComponentExpressionFactory createDefault(ClassResolver classResolver){
		return new ComponentExpressionFactory()
				.withCreator(creatorKeys[7], new JavaExpression.Creator())
				.withCreator(creatorKeys[0], new ObjectExpression.Creator(classResolver))
				.withCreator(creatorKeys[1], new VoidExpression.Creator(classResolver))
				.withCreator(creatorKeys[13], new StringExpression.Creator())
				.withCreator(creatorKeys[14], new ClassExpression.Creator(classResolver))
				.withCreator(creatorKeys[10], new NullExpression.Creator())
				.withCreator(creatorKeys[8], new ArrayExpression.Creator(classResolver))
				.withCreator(creatorKeys[4], new BooleanExpression.Creator())
				.withCreator(creatorKeys[3], new ByteExpression.Creator())
				.withCreator(creatorKeys[6], new CharacterExpression.Creator())
				.withCreator(creatorKeys[9], new ShortExpression.Creator())
				.withCreator(creatorKeys[2], new IntegerExpression.Creator())
				.withCreator(creatorKeys[12], new LongExpression.Creator())
				.withCreator(creatorKeys[11], new FloatExpression.Creator())
				.withCreator(creatorKeys[5], new DoubleExpression.Creator());
	}

	/**
	 * The map is kept by reference, so withCreator also changes the caller's map.
	 */
	public ComponentExpressionFactory(Map<String, ExpressionCreator> creators) {
		Assert.notNull(creators);
		this.creators = creators;
	}

	public ComponentExpressionFactory() {
		this(new HashMap<String, ExpressionCreator>());
	}

	/**
	 * An unknown name raises CreationException whose message is a fixed prefix plus the name. Any
	 * exception thrown by the creator, including its own CreationException, is wrapped in
	 * ExpressionFactory.CreationException.
	 */
	public Expression create(String name, Map<String, String> data) throws ExpressionFactory.CreationException {
		ExpressionCreator creator = creators.get(name);
		if (creator == null) throw new ExpressionFactory.CreationException(creatorKeys[15] + name);

		try {
			return creator.create(data);
		} catch (Exception e){
			throw new ExpressionFactory.CreationException(e);
		}
	}

	/**
	 * A second creator under the same name replaces the first.
	 */
	public ComponentExpressionFactory withCreator(String name, ExpressionCreator creator){
		creators.put(name, creator);
		return this;
	}

	public String toString() {
		return creatorKeys[16] + creators + '}';
	}

	/**
	 * Indexes 0 to 14 are the element names used by createDefault, 15 is the prefix of the
	 * unknown-name message and 16 the prefix for toString; all are built once at class load.
	 */
	private static final String[] creatorKeys = {
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
	};

      // XORs the first character of strings shorter than two characters
      private static char[] encodeChars(final String string)
      {
            char[] chars = string.toCharArray();
            if (chars.length == 1)
                  chars[0] ^= 36;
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
                              c ^= 90;
                              break;
                        case 1:
                              c ^= 101;
                              break;
                        case 2:
                              c ^= 51;
                              break;
                        case 3:
                              c ^= 12;
                              break;
                        default:
                              c ^= 36;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }


}
