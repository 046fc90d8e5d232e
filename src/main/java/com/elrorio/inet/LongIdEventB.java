/*
 * Event that carries its own long id next to the id inherited from PendingMessage, and passes
 * itself on to a LongIdEventBListener.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongIdEventB extends PendingMessage {

  /**
   * Shadows the inherited id field: a plain id in this class means this one, and super.id means
   * the inherited one.
   */
  private final long id;

  public LongIdEventB(Session session, long id) {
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
    // Puts strings[2] before the inherited id and strings[1] before this event's own id.
    return strings[2] + super.id + strings[1] + id;
  }

  /**
   * Throws ClassCastException unless the listener implements LongIdEventBListener.
   */
  @Override
  protected void accept(EventHandler listener) {
    ((LongIdEventBListener)listener).onLongIdEventB(this);
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  /**
   * A single-character input is XORed with one constant; longer inputs pass through unchanged.
   */
  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '}';
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? '+' : (i % 5 == 1
                  ? '+' : (i % 5 == 2
                  ? 'q' : (i % 5 == 3
                  ? 'H' : (i % 5 == 4
                  ? '}' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
