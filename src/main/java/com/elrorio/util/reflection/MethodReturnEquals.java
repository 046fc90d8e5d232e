/*
 * Method predicate that accepts a method only when its declared return type equals the given class
 * exactly.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodReturnEquals extends UnaryPredicate<Method> {

    private final Class returnType;

    public MethodReturnEquals(Class returnType) {
        this.returnType = returnType;
    }

    public boolean evaluate(Method method) {
        // Uses plain equals with no boxing or assignability, so a method returning int.class does
        // not match Integer.class, and a null returnType matches no method.
        return method.getReturnType().equals(returnType);
    }

    public String toString() {
        return encodedString + returnType + '}';
    }

private static final String encodedString;
static {
  encodedString = decode(xorChars(""));
}
private static char[] xorChars(String def){
  char[] chars = def.toCharArray();

  // strings shorter than two chars get an extra XOR on their first char
  if (chars.length == 1) {
    chars[0] ^= 73;
  }

  return chars;
}

/**
 * XORs each character with a key chosen by its index modulo 5, then interns the result so it is
 * shared with any equal string.
 */
private static String decode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; ++i) {
    int key;
    switch (i % 5) {
      case 0:
        key = 110;
        break;
      case 1:
        key = 88;
        break;
      case 2:
        key = 65;
        break;
      case 3:
        key = 105;
        break;
      default:
        key = 73;
        break;
    }
    chars[i] = (char) (chars[i] ^ key);
  }

  return new String(chars).intern();
}
}
