/*
 * Codec for NamedEvent messages. write emits the codec name and then the event's argument as two
 * MessageIo fields, both with strings[0]. read expects the same pair: when the first field matches
 * getName ignoring case, it builds a NamedEvent from the second field, and otherwise it returns
 * null.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringPayloadCodec implements Codec2 {

  public String getName() {
    return strings[2];
  }

  public Class getMessageClass() {
    return NamedEvent.class;
  }

  public String getHelp() {
    return strings[1];
  }

  public boolean isEnabled() {
    return true;
  }

  public void write(PendingMessage message, OutputStream out) throws IOException {
    // The cast throws ClassCastException for a message that is not a NamedEvent; no class check
    // comes before it.
    NamedEvent named = (NamedEvent) message;
    MessageIo.writeField(getName(), strings[0], false, false, out);
    // The argument is written with the last boolean set to true and read back with readField's
    // boolean set to true, unlike the name field in both directions.
    MessageIo.writeField(named.getArgument(), strings[0], false, true, out);
  }

  public PendingMessage read(Session session, InputStream in) throws IOException {
    // Returns null after reading only the name field, so on a mismatch the argument field is left
    // unread.
    if (MessageIo.readField(in, false, strings[0]).equalsIgnoreCase(getName())) {
      String argument = MessageIo.readField(in, true, strings[0]);
      return new NamedEvent(session, argument);
    }
    return null;
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x13;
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
        key = 0x2b;
        break;
      case 1:
        key = 0x2f;
        break;
      case 2:
        key = 0x05;
        break;
      case 3:
        key = 0x21;
        break;
      default:
        key = 0x13;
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
  };
}
