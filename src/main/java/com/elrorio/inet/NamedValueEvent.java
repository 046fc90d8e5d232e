package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedValueEvent extends PendingMessage {

  private final String value;

  public NamedValueEvent(Session session, String value) {
    super(session);
    Assert.isValidString(value);
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    return strings[1] + value;
  }

  @Override
  protected void accept(EventHandler listener) {
    ((NamedValueListener)listener).onNamedValue(this);
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 'g';
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? 'x' : (i % 5 == 1
                  ? '}' : (i % 5 == 2
                  ? 'q' : (i % 5 == 3
                  ? '\u0003' : (i % 5 == 4
                  ? 'g' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
