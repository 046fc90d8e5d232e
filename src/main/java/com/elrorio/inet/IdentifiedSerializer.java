/*
 * Codec2 for StatusEvent3, a message that has no fields of its own beyond its session. write emits
 * only the codec name as one field, and read consumes one field, compares it with that name
 * ignoring case and builds a new StatusEvent3 on a match. Both directions use MessageIo with the
 * same separator string.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IdentifiedSerializer implements Codec2 {

  public IdentifiedSerializer() {
  }

  public String getName() {
    return strings[0];
  }

  /**
   * Used by write to check the message type before anything is written.
   */
  public Class getMessageClass() {
    return StatusEvent3.class;
  }

  public String getHelp() {
    return strings[1];
  }

  public boolean isEnabled() {
    return true;
  }

  public void write(PendingMessage message, OutputStream outputStream) throws IOException {
    // The runtime class is compared with StatusEvent3.class rather than tested with instanceof, so
    // the check is on the exact class.
    Assert.areEqual(message.getClass(), getMessageClass(), strings[2]);
    // The two false flags are MessageIo options; the name is the only field written.
    MessageIo.writeField(getName(), strings[3], false, false, outputStream);
  }

  public PendingMessage read(Session session, InputStream inputStream) throws IOException {
    // A field that differs from the name returns null, and the consumed field is not pushed back
    // onto the stream.
    if (!MessageIo.readField(inputStream, false, strings[3]).equalsIgnoreCase(getName())) {
      return null;
    } else {
      return new StatusEvent3(session);
    }
  }

  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
  };

  /**
   * Works on a copy of the chars; one-character input is XORed with the index-4 key below.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x75;
    }
    return chars;
  }

  /**
   * Each char is XORed with the key picked by i % 5 and the result interned.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 67;
          break;
        case 1:
          key = 106;
          break;
        case 2:
          key = 44;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 117;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }
}
