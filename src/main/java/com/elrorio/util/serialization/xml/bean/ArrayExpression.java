/*
 * Builds a Java array from values handed to it by nested expressions, then passes the array to its
 * enclosing expression. Parameters accumulate in order through withParameter. evaluate resolves
 * the element type through the ClassResolver, sizes the array from the length text or from the
 * parameter count, and copies the parameters in. It then gives the array to the expression that
 * Context.peekPrevios finds and, when an id is set, stores it as a named reference. The nested
 * Creator builds instances from an attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class ArrayExpression implements Expression {

	/**
	 * Name under which the finished array is stored in the Context; when StringTools.isValidString
	 * rejects it, no reference is stored.
	 */
	private final String id;
	private final String targetClass;
	/**
	 * Kept as text and parsed only at evaluation; when StringTools.isValidString rejects it, the
	 * number of collected parameters becomes the length.
	 */
	private final String length;
	private final ClassResolver classResolver;
	private final List<Object> parameters;

	/**
	 * Cached array, returned unchanged by every evaluate call after the first successful one.
	 */
	private Object result;

	private boolean evaluated;

	public ArrayExpression(String id, String targetClass, String length, ClassResolver classResolver) {
		this.id = id;
		this.targetClass = targetClass;
		this.length = length;

		Assert.notNull(classResolver);
		this.classResolver = classResolver;

		parameters = CollectionTools.newLinkedList();
	}

	public ArrayExpression withParameter(Object parameter) {
		parameters.add(parameter);
		return this;
	}

	/**
	 * Character content is ignored; the array is built only from parameters.
	 */
	public ArrayExpression withData(String data) {
		return this;
	}

	public Object evaluate(Context context) throws Expression.EvaluationException {
		// A repeat call returns the cached array without handing it to the parent again, so the
		// parent never receives it twice.
		if (evaluated) return result;

		try {
			result = evaluate(getTargetClass());
			// The parent receives the array before the reference is stored. evaluated is set only
			// after both steps succeed, so a failure leaves the expression able to run again. Any
			// exception, such as an unresolvable class or a bad length, is wrapped in
			// EvaluationException.
			Expression current = context.peekPrevios(this);
			current.withParameter(result);
			storeReference(result, context);
			evaluated = true;
		} catch (Exception e){
			throw new Expression.EvaluationException(e);
		}

		return result;
	}

	public String toString() {
		return labels[3] + id + '\'' + labels[4] + targetClass + '\'' + labels[1] + length + '\'' + labels[2] + classResolver + labels[5] + parameters + labels[6] + result + labels[0] + evaluated + '}';
	}

	private Class getTargetClass() throws Exception {
		return classResolver.resolve(targetClass);
	}

	/**
	 * Parameters fill slots 0 upward and unfilled slots keep the type's default. With length "3"
	 * and two Integer parameters on int, the result is {p0, p1, 0}. With length "2" and three
	 * parameters, Array.set throws ArrayIndexOutOfBoundsException. For primitive component types
	 * Array.set unwraps the boxed value and throws IllegalArgumentException on null or a
	 * mismatched type.
	 */
	private Object evaluate(Class arrayType) throws Exception {
		Object array = Array.newInstance(arrayType, getLength());
		for (int i = 0, size = parameters.size(); i < size; i++) {
			Array.set(array, i, parameters.get(i));
		}

		return array;
	}

	private int getLength(){
		// new Integer throws NumberFormatException on non-numeric text, and a negative length
		// makes Array.newInstance throw NegativeArraySizeException; both end up wrapped by
		// evaluate.
		return StringTools.isValidString(length)? new Integer(length) : parameters.size();
	}

	private void storeReference(Object result, Context context) {
		if (StringTools.isValidString(id)) {
			context.put(id, result);
		}
	}

	/**
	 * Fragments for toString, built once at class load.
	 */
	private static final String[] labels = {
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
                              c ^= 103;
                              break;
                        case 1:
                              c ^= 5;
                              break;
                        case 2:
                              c ^= 79;
                              break;
                        case 3:
                              c ^= 116;
                              break;
                        default:
                              c ^= 14;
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
    	 * The three looked-up values go to the id, element class and length, in that order. A
    	 * missing key yields null, which the expression treats as no reference for the id and as
    	 * the parameter count for the length.
    	 */
    	public ArrayExpression create(Map<String, String> data) throws ExpressionCreator.CreationException {
    		return new ArrayExpression(
    			data.get(mapKeys[1]), data.get(mapKeys[0]), data.get(mapKeys[2]), classResolver);
    	}

    	/**
    	 * Attribute names read by create, built once at class load.
    	 */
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
}
