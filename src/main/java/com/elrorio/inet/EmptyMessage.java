/*
 * A pending session message with no parameters: getParametersString returns an empty string and
 * getName returns the NAME constant. When visited, accept casts the handler to
 * EmptyMessageListener and calls onEmptyMessage, so only handlers of that type may receive it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class EmptyMessage extends PendingMessage {

  /**
   * Uses the one-argument PendingMessage constructor, so no message number is passed here.
   */
  public EmptyMessage(Session session) {
    super(session);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getParametersString() {
    return "";
  }

  @Override
  protected void accept(EventHandler handler) {
    ((EmptyMessageListener) handler).onEmptyMessage(this);
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x24;
    }
    return chars;
  }

  private static String decryptString(char[] arr) {
    char[] tmp = arr;
    int sz = tmp.length;
    for (int i = 0; i < sz; i++) {
      char[] chArr = tmp;
      int nIdx = i;
      char ch = chArr[nIdx];
      int key;
      switch (i % 5) {
      case 0:
        key = 0x35;
        break;
      case 1:
        key = 0x44;
        break;
      case 2:
        key = 0x2e;
        break;
      case 3:
        key = 0x4f;
        break;
      default:
        key = 0x24;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  /**
   * Computed once, when the class is initialised.
   */
  private static final String NAME = decryptString(toXorChars(""));
}
