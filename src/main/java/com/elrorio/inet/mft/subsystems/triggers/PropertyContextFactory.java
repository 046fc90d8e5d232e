/*
 * Fills an ExpressionContext with the readable properties of a source object, one variable per
 * property under the property's name. It keeps only properties whose types are among those given
 * at construction, and it processes those types in order. Any exception while reading properties
 * is wrapped in a CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

public class PropertyContextFactory implements ExpressionContextFactory {

  private final Class[] valueTypes;
  private static final String prefix;

  public PropertyContextFactory(Class... classes) {
    // The varargs array is kept as given; with no classes, every source yields an empty context.
    valueTypes = classes;
  }

  public ExpressionContext create(Object source) throws ExpressionContextFactory.CreationException {
    ExpressionContext context = new ExpressionContext();
    try {
      for (Class valueType : valueTypes) {
        addVariables(valueType, source, context);
      }
      return context;
    } catch (Exception ex) {
      throw new ExpressionContextFactory.CreationException(ex);
    }
  }

  private void addVariables(Class valueType, Object source, ExpressionContext context) throws Exception {
    // Properties are looked up on the runtime class of the source, not on a declared type.
    Class<?> aClass = source.getClass();
    for (ObjectProperty property : ObjectProperty.getReadableProperties(aClass, valueType)) {
      Object value = property.applyGet(source);
      context.setVariable(property.getName(), value);
    }
  }

  @Override
  public String toString() {
    // For types String and long this prints prefix, then [class java.lang.String, long], then a
    // closing brace.
    return prefix + Arrays.asList(valueTypes) + '}';
  }

  static {
    // The constant is XORed with 0x7D only when it is one character long, then decoded into
    // prefix.
    String s = "";
    char[] symValueGuard = s.toCharArray();
    if (symValueGuard.length == 1) {
      symValueGuard[0] ^= 0x7D;
    }
    prefix = decodeString(symValueGuard);
  }

  // Decodes a masked string constant.
  private static String decodeString(char[] input) {
    int len, i;
    // Keys 0x63, 0x47, 0x23, 0x6D and 0x7D are chosen by character index mod 5.
    for (len = input.length, i = 0; len > i; input[i] = (char) (switch (i % 5) {
      case 0 -> input[i] ^ 0x63;
      case 1 -> input[i] ^ 0x47;
      case 2 -> input[i] ^ 0x23;
      case 3 -> input[i] ^ 0x6D;
      default -> input[i] ^ 0x7D;
    }), ++i);
    return new String(input).intern();
  }

}
