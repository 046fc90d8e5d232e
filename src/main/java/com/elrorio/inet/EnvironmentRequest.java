/*
 * Carries a name/value pair as raw bytes in a pending session message. The String constructor
 * converts both through StringTools.encode with strings[0], and the String getters convert back
 * with StringTools.decode and the same strings[0], so both directions use one setting.
 * getParametersString joins the id with the decoded name and value, and accept hands the message
 * to an EnvironmentRequestListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class EnvironmentRequest extends PendingMessage {

  private final byte[] nameBytes;
  private final byte[] valueBytes;

  /**
   * Both arrays are null-checked and kept without copying; getNameBytes and getValueBytes return
   * them as they are.
   */
  public EnvironmentRequest(Session session, byte[] name, byte[] value) {
    super(session);
    Assert.notNull(name);
    this.nameBytes = name;
    Assert.notNull(value);
    this.valueBytes = value;
  }

  public EnvironmentRequest(Session session, String name, String value) {
    this(session, StringTools.encode(name, strings[0]), StringTools.encode(value, strings[0]));
  }

  public byte[] getNameBytes() {
    return nameBytes;
  }

  /**
   * Decodes on every call rather than caching a String.
   */
  public String getNameString() {
    return StringTools.decode(nameBytes, strings[0]);
  }

  public byte[] getValueBytes() {
    return valueBytes;
  }

  public String getValueString() {
    return StringTools.decode(valueBytes, strings[0]);
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    // Decodes both fields at call time, so the text reflects any change made to the shared arrays
    // after construction.
    return strings[4] + id + strings[2] + getNameString() + strings[3] + getValueString();
  }

  @Override
  protected void accept(EventHandler handler) {
    ((EnvironmentRequestListener) handler).onEnvironmentRequest(this);
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x4f;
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
        key = 0x15;
        break;
      case 1:
        key = 0x7d;
        break;
      case 2:
        key = 0x55;
        break;
      case 3:
        key = 0x73;
        break;
      default:
        key = 0x4f;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  /**
   * Index 0 is the setting shared by encode and decode; indexes 1 to 4 are the name and the labels
   * used in the parameter text.
   */
  private static final String[] strings = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
  };
}
