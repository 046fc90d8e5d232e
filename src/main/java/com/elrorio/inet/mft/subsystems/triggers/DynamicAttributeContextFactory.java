/*
 * Builds an ExpressionContext from an object's dynamic attributes through reflection. A public
 * method named attributeIteratorMethodName returns an Iterator of attribute names. A public method
 * named getAttributeValueMethodName, called with each name, returns that attribute's value. The
 * two names are fixed at construction and become predicates that MethodFinder and MethodInvoker
 * apply to the source's runtime class. A source without the iterator method yields an empty
 * context.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DynamicAttributeContextFactory implements ExpressionContextFactory {

  private final String attributeIteratorMethodName;
  private final String getAttributeValueMethodName;
  private final UnaryPredicate<Method> attributesIteratorPredicate;
  private final UnaryPredicate<Method> attributesSetPredicate;
  /**
   * Text pieces placed before each method name in toString.
   */
  private static final String[] STRINGS = {decodeString(maskChars("")), decodeString(maskChars(""))};

  public DynamicAttributeContextFactory(String attributeIteratorMethodName, String getAttributeValueMethodName) {
    Assert.isValidString(attributeIteratorMethodName);
    this.attributeIteratorMethodName = attributeIteratorMethodName;
    Assert.isValidString(getAttributeValueMethodName);
    this.getAttributeValueMethodName = getAttributeValueMethodName;
    // Both predicates require a public method with an exact name match, and they are built once
    // and reused on every create.
    attributesIteratorPredicate = new IsPublicMethod().and(new MethodNameEquals(this.attributeIteratorMethodName));
    attributesSetPredicate = new IsPublicMethod().and(new MethodNameEquals(this.getAttributeValueMethodName));
  }

  public ExpressionContext create(Object source) throws ExpressionContextFactory.CreationException {
    ExpressionContext context = new ExpressionContext();
    Class<?> aClass = source.getClass();
    Method method = MethodFinder.find(aClass, attributesIteratorPredicate);
    // A missing iterator method is not an error; the caller simply gets an empty context.
    if (method == null) {
      return context;
    }
    try {
      // Any failure here becomes a CreationException wrapping the cause, and the partly filled
      // context is discarded. This includes a result that is not an Iterator and a name that is
      // not a String.
      Iterator iterator = (Iterator) MethodInvoker.invoke(source, attributesIteratorPredicate);
      while (iterator.hasNext()) {
        String name = (String) iterator.next();
        // The value method is invoked once per name, with that name as its only argument.
        Object value = MethodInvoker.invoke(source, attributesSetPredicate, name);
        context.setVariable(name, value);
      }
    } catch (Exception ex) {
      throw new ExpressionContextFactory.CreationException(ex);
    }
    return context;
  }

  @Override
  public String toString() {
    // Each method name is followed by a single quote, and the text ends with a closing brace.
    return STRINGS[1]
        + attributeIteratorMethodName
        + '\''
        + STRINGS[0]
        + getAttributeValueMethodName
        + '\''
        + '}';
  }

  // Masks a single-character constant before it is decoded.
  private static char[] maskChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input is XORed with 0x33 before decoding.
    if (chars.length == 1) {
      chars[0] ^= 0x33;
    }
    return chars;
  }

  // Decodes a masked string constant.
  private static String decodeString(char[] input) {
    int len, i;
    // XORs each character with 0x27, 0x69, 0x44, 0x6D or 0x33, chosen by index mod 5.
    for (len = input.length, i = 0; len > i; input[i] = (char) (switch (i % 5) {
      case 0 -> input[i] ^ 0x27;
      case 1 -> input[i] ^ 0x69;
      case 2 -> input[i] ^ 0x44;
      case 3 -> input[i] ^ 0x6D;
      default -> input[i] ^ 0x33;
    }), ++i);
    return new String(input).intern();
  }

}
