package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongIdEventA extends PendingMessage {

  private final long id;

  public LongIdEventA(Session session, long id) {
    super(session);
    this.id = id;
  }

  public long getId() {
    return id;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    return strings[1] + super.id + strings[2] + id;
  }

  @Override
  protected void accept(EventHandler listener) {
    ((LongIdEventAListener) listener).onLongIdEventA(this);
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '\u0005';
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? '<' : (i % 5 == 1
                  ? '7' : (i % 5 == 2
                  ? ';' : (i % 5 == 3
                  ? '\t' : (i % 5 == 4
                  ? '\u0005' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
