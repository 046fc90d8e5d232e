package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperNameEvent extends PendingMessage {

  private final String upperName;

  public UpperNameEvent(Session session, String name) {
    super(session);
    Assert.notNull(name);
    upperName = name.toUpperCase();
  }

  public String getUpperName() {
    return upperName;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    return strings[1] + upperName;
  }

  @Override
  protected void accept(EventHandler listener) {
    ((UpperNameListener) listener).onUpperName(this);
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '5';
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? '\u000e' : (i % 5 == 1
                  ? 'k' : (i % 5 == 2
                  ? '6' : (i % 5 == 3
                  ? 'U' : (i % 5 == 4
                  ? '5' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
