/*
 * Turns template text into a typed value. The target class selects a Creator. Each distinct
 * variable matched by VARIABLE_PATTERN is replaced with its value from the ExpressionContext, and
 * the resulting text goes to the Creator. A class with no creator fails with a CreationException
 * whose message is messagePrefix followed by the class. The nested creators parse trimmed text
 * into wrapper objects and turn NumberFormatException into CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatorsValueFactory implements ValueFactory {

  private static final String VARIABLE_PATTERN;
  private static final String messagePrefix;

  /**
   * Keys are matched by Class equality, so int.class and Integer.class are separate entries.
   */
  private final Map<Class, CreatorsValueFactory.Creator> creators;
  public static int flowFlag;

  protected CreatorsValueFactory(Map<Class, CreatorsValueFactory.Creator> map) {
    Assert.notNull(map);
    // The given map is stored as is, so later changes to it are seen by create.
    creators = map;
  }

  public Object create(Class aClass, String input, ExpressionContext context) throws ValueFactory.CreationException {
    CreatorsValueFactory.Creator creator = creators.get(aClass);
    if (creator == null) {
      throw new ValueFactory.CreationException(messagePrefix + aClass);
    }
    // Substitution happens before parsing. For example, a template holding one variable whose
    // context value is 42 reaches the IntegerCreator as 42.
    String data = prepareData(input, context);
    return creator.create(data);
  }

  private String prepareData(String data, ExpressionContext context) {
    for (String variable : getVariables(data)) {
      // Variables are replaced in order of first appearance, and each replacement swaps every
      // literal occurrence of that match.
      data = data.replace(variable, getValue(variable, context));
    }
    return data;
  }

  private List<String> getVariables(String input) {
    // The pattern is compiled again on every call.
    Matcher matcher = Pattern.compile(VARIABLE_PATTERN).matcher(input);
    List<String> variables = CollectionTools.newLinkedList();
    while (matcher.find()) {
      String match = matcher.group();
      // Duplicates are skipped so each variable is looked up once; matches A, B, A give [A, B].
      if (!variables.contains(match)) {
        variables.add(match);
      }
    }
    return variables;
  }

  private String getValue(String variable, ExpressionContext context) {
    // Drops the first and last character of the match to get the variable name. A name whose value
    // is null is replaced by nothing.
    variable = variable.substring(1, variable.length() - 1);
    return context.getValue(variable) != null ? context.getValue(variable).toString() : "";
  }

  static {
    // Each constant is XORed with 0x3D only when it is one character long, then decoded. Both
    // final fields are assigned here, and VARIABLE_PATTERN must be set before any create call.
    String s = "";
    char[] symValueGuard = s.toCharArray();
    if (symValueGuard.length == 1) {
      symValueGuard[0] ^= 0x3D;
    }
    messagePrefix = decodeString(symValueGuard);
    String patternSource = "";
    char[] patternChars = patternSource.toCharArray();
    if (patternChars.length == 1) {
      patternChars[0] ^= 0x3D;
    }
    VARIABLE_PATTERN = decodeString(patternChars);
  }

  // Decodes a masked string constant.
  private static String decodeString(char[] input) {
    int len, i;
    // Same scheme as the other decoders, with keys 0x3C, 0x5F, 0x1F, 0x31 and 0x3D chosen by index
    // mod 5.
    for (len = input.length, i = 0; len > i; input[i] = (char) (switch (i % 5) {
      case 0 -> input[i] ^ 0x3C;
      case 1 -> input[i] ^ 0x5F;
      case 2 -> input[i] ^ 0x1F;
      case 3 -> input[i] ^ 0x31;
      default -> input[i] ^ 0x3D;
    }), ++i);
    return new String(input).intern();
  }

  /** Makes a value of one type from its text. */
  public interface Creator {
    Object create(String data) throws ValueFactory.CreationException;
  }

  public static class BooleanCreator implements Creator {
    public Object create(String data) {
      // Never throws: after trimming, any text other than true, in any letter case, yields false.
      return Boolean.valueOf(data.trim());
    }
  }

  public static class ByteCreator implements Creator {
    public Object create(String data) throws ValueFactory.CreationException {
      try {
        // Byte accepts only -128 to 127, so 200 fails here and is reported with the parser's
        // message.
        return Byte.valueOf(data.trim());
      } catch (NumberFormatException e) {
        throw new ValueFactory.CreationException(e.getMessage());
      }
    }
  }

  public static class ShortCreator implements Creator {
    public Object create(String data) throws ValueFactory.CreationException {
      try {
        return Short.valueOf(data.trim());
      } catch (NumberFormatException e) {
        throw new ValueFactory.CreationException(e.getMessage());
      }
    }
  }

  public static class IntegerCreator implements Creator {
    public Object create(String data) throws ValueFactory.CreationException {
      try {
        return Integer.valueOf(data.trim());
      } catch (NumberFormatException e) {
        throw new ValueFactory.CreationException(e.getMessage());
      }
    }
  }

  public static class LongCreator implements Creator {
    public Object create(String data) throws ValueFactory.CreationException {
      try {
        return Long.valueOf(data.trim());
      } catch (NumberFormatException e) {
        throw new ValueFactory.CreationException(e.getMessage());
      }
    }
  }

  public static class StringCreator implements Creator {
    public Object create(String data) {
      // Unlike the other creators, this one does not trim the text.
      return data;
    }
  }
}
