/*
 * Method predicate that accepts a method when its declared parameter types line up with a fixed
 * expected list. ReflectionTools.match does the comparison for each position, and the explicit
 * flag is passed through to it to choose exact type equality instead of assignability.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

@SuppressWarnings("unchecked")
public class MethodParametersEqual extends UnaryPredicate<Method> {

    /**
     * When true, each position needs exact equality after primitives are boxed. When false,
     * assignability is enough and a null expected entry matches any type.
     */
    private final boolean explicit;
    private final Class[] parameterTypes;

    /**
     * Stores the caller's array without copying it, so later changes to that array alter what this
     * predicate matches.
     */
    public MethodParametersEqual(boolean explicit, Class... parameterTypes) {
        this.explicit = explicit;
        this.parameterTypes = parameterTypes;
    }

    public MethodParametersEqual(boolean explicit, Collection<Class> parameterTypes) {
        // Copies the collection into an array in the collection's iteration order.
        this(explicit, parameterTypes.toArray(new Class<?>[parameterTypes.size()]));
    }

    public boolean evaluate(Method method) {
        return ReflectionTools.match(method.getParameterTypes(), parameterTypes, explicit);
    }

    public String toString() {
        return encodedStrings[1] + explicit + encodedStrings[0] + Arrays.asList(parameterTypes) + '}';
    }

private static final String[] encodedStrings;
static {
  encodedStrings = new String[] {decode(xorChars("")), decode(xorChars(""))};
}
private static char[] xorChars(String def){
  char[] chars = def.toCharArray();

  // strings shorter than two chars get an extra XOR on their first char
  if (chars.length == 1) {
    chars[0] ^= 110;
  }

  return chars;
}

private static String decode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; ++i) {
    int key;
    switch (i % 5) {
      case 0:
        key = 88;
        break;
      case 1:
        key = 99;
        break;
      case 2:
        key = 92;
        break;
      case 3:
        key = 66;
        break;
      default:
        key = 110;
        break;
    }
    chars[i] = (char) (chars[i] ^ key);
  }

  return new String(chars).intern();
}
}
