/*
 * Resolves class names to Class objects after first replacing a name through a map of aliases to
 * real names. Names that ReflectionTools reports as primitive are mapped through ReflectionTools,
 * because Class.forName does not accept primitive type names. Every other name goes through
 * Class.forName. Any failure is wrapped in ResolvingException.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.ReflectionTools;

import java.util.HashMap;
import java.util.Map;

public class CommonClassResolver implements ClassResolver {

	private final Map<String, String> substitution;

	/**
	 * The map is kept by reference, not copied, so addSubstitution writes into the caller's map
	 * and later outside changes are seen by resolve.
	 */
	public CommonClassResolver(Map<String, String> substitution) {
		Assert.notNull(substitution);
		this.substitution = substitution;
	}

	public CommonClassResolver() {
		this(new HashMap<String, String>());
	}

	/**
	 * Substitution is applied only once: with "list" mapped to "java.util.ArrayList",
	 * resolve("list") loads ArrayList, but a value that is itself a key is not looked up again.
	 */
	public Class resolve(String className) throws ClassResolver.ResolvingException {
		try {
			className = getClassName(className);
			return ReflectionTools.isPrimitive(className)?
					ReflectionTools.typeNameToPrimitiveClass(className) :
					Class.forName(className);
		} catch (Exception e) {
			throw new ClassResolver.ResolvingException(e);
		}
	}

	/**
	 * Replaces any earlier substitution for the same key and returns this for chaining.
	 */
	public CommonClassResolver addSubstitution(String key, String value){
		substitution.put(key, value);
		return this;
	}

	public String toString() {
		return prefix + substitution + '}';
	}

	/**
	 * A key mapped to null behaves the same as an absent key: the name is used as given.
	 */
	private String getClassName(String key) {
		String className = substitution.get(key);
		return className != null? className : key;
	}

	/**
	 * Fragment for toString, built once at class load.
	 */
	private static final String prefix = decodeString(encodeChars(""));

      // XORs the first character of strings shorter than two characters
      private static char[] encodeChars(final String string)
      {
            char[] chars = string.toCharArray();
            if (chars.length == 1)
                  chars[0] ^= 97;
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
                              c ^= 29;
                              break;
                        case 1:
                              c ^= 93;
                              break;
                        case 2:
                              c ^= 127;
                              break;
                        case 3:
                              c ^= 108;
                              break;
                        default:
                              c ^= 97;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }


}
