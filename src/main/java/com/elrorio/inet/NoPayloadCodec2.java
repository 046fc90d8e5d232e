/*
 * Codec for NoPayloadMessage that writes and reads only the codec's own name, as a single field
 * through MessageIo. write refuses any message whose class is not exactly NoPayloadMessage. read
 * returns a new NoPayloadMessage when the field it reads matches getName ignoring case, and null
 * otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoPayloadCodec2 implements Codec2 {

  public String getName() {
    return strings[3];
  }

  public Class getMessageClass() {
    return NoPayloadMessage.class;
  }

  public String getHelp() {
    return strings[0];
  }

  /**
   * Always enabled; no setting is consulted.
   */
  public boolean isEnabled() {
    return true;
  }

  public void write(PendingMessage message, OutputStream out) throws IOException {
    // The class objects themselves are compared rather than tested with instanceof, so a subclass
    // of NoPayloadMessage fails this check.
    Assert.areEqual(message.getClass(), getMessageClass(), strings[2]);
    MessageIo.writeField(getName(), strings[1], false, false, out);
  }

  public PendingMessage read(Session session, InputStream in) throws IOException {
    // One field is read whether or not it matches, so a null result still leaves the stream past
    // that field.
    if (MessageIo.readField(in, false, strings[1]).equalsIgnoreCase(getName())) {
      return new NoPayloadMessage(session);
    }
    return null;
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x54;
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
        key = 0x39;
        break;
      case 1:
        key = 0x18;
        break;
      case 2:
        key = 0x75;
        break;
      case 3:
        key = 0x0f;
        break;
      default:
        key = 0x54;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  private static final String[] strings = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
  };
}
