/*
 * Codec2 for RangeEvent, writing four fields in order: the codec name, the text, the minimum and
 * the maximum. read checks the first field against the name ignoring case, then reads the text and
 * up to two numbers, building the event from however many numbers are present. All fields share
 * one separator string.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedRangeSerializer implements Codec2 {

  public NamedRangeSerializer() {
  }

  public String getName() {
    return strings[2];
  }

  public Class getMessageClass() {
    return RangeEvent.class;
  }

  public String getHelp() {
    return strings[1];
  }

  public boolean isEnabled() {
    return true;
  }

  public void write(PendingMessage message, OutputStream outputStream) throws IOException {
    RangeEvent rangeevent = (RangeEvent) message;
    MessageIo.writeField(getName(), strings[0], false, false, outputStream);
    // Only the text field is written with the third flag true; the bounds are written with their
    // toString form.
    MessageIo.writeField(rangeevent.getText(), strings[0], true, true, outputStream);
    MessageIo.writeField(rangeevent.getMin().toString(), strings[0], false, true, outputStream);
    MessageIo.writeField(rangeevent.getMax().toString(), strings[0], false, true, outputStream);
  }

  public PendingMessage read(Session session, InputStream inputStream) throws IOException {
    // A first field that differs from the name yields null before any other field is read.
    if (!MessageIo.readField(inputStream, false, strings[0]).equalsIgnoreCase(getName())) {
      return null;
    }
    // The text goes through the two-argument readField, while the two bound fields use the
    // three-argument form with false.
    String s = MessageIo.readField(inputStream, strings[0]);
    String s1 = MessageIo.readField(inputStream, false, strings[0]);
    String s2 = MessageIo.readField(inputStream, false, strings[0]);
    // With both numbers present, "5" and "9" give min 5 and max 9; new Long throws
    // NumberFormatException for text that is not a decimal long.
    if (s1 != null && s2 != null) {
      return new RangeEvent(session, s, new Long(s1), new Long(s2));
    } else if (s1 != null) {
      return new RangeEvent(session, s, null, new Long(s1));
    } else {
      // With no numbers both bounds are null.
      return new RangeEvent(session, s, null, null);
    }
  }

  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
  };

  /**
   * Copies the chars; a single character is first XORed with the index-4 key.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x32;
    }
    return chars;
  }

  /**
   * Keys repeat every five characters by i % 5; the result is interned.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 109;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 50;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }
}
