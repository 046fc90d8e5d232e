package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.PendingMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec3 implements Codec2 {
  private static final String[] strings = new String[]{
  xorDecode(toXorChars("")),
  xorDecode(toXorChars("")),
  xorDecode(toXorChars(""))};

  /**
   * Returns the command tag for messages of this type.
   */
  @Override
  public String getName() {
    return strings[1];
  }

  /**
   * Returns the message class.
   */
  @Override
  public Class getMessageClass() {
    return StringEvent.class;
  }

  /**
   * Returns the name for this codec.
   */
  @Override
  public String getHelp() {
    return strings[2];
  }

  /**
   * Returns <code>true</code> if message was written with body, or
   * <code>false</code> otherwise.
   */
  @Override
  public boolean isEnabled() {
    return false;
  }

  /**
   * Writes the message <code>data</code> body to the <code>output</code> stream.
   */
  @Override
  public void write(PendingMessage message, OutputStream output) throws IOException {
    StringEvent event = (StringEvent) message;
    MessageIo.writeField(getName(), strings[0], false, false, output);
    MessageIo.writeField(event.getValue(), strings[0], false, true, output);
  }

  /**
   * Reads a message from the <code>input</code> stream, or returns
   * <code>null</code> if the tag does not match.
   */
  @Override
  public PendingMessage read(Session session, InputStream input) throws IOException {
    String header = MessageIo.readField(input, false, strings[0]);
    if (!header.equalsIgnoreCase(getName())) {
      return null;
    }
    String line = MessageIo.readField(input, true, strings[0]);
    return new StringEvent(session, line);
  }

  private static char[] toXorChars(String rain) {
    final char[] rainc = rain.toCharArray();
    if (rainc.length == 1) {
      rainc[0] = (char) (rainc[0] ^ '\u0018');
    }
    return rainc;
  }

  private static String xorDecode(char[] rainc) {
    for (int i = 0, ux = rainc.length; ux > i; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 97;
          break;
        case 1:
          key = 66;
          break;
        case 2:
          key = 8;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 24;
          break;
      }
      rainc[i] = (char) (rainc[i] ^ key);
    }
    return new String(rainc).intern();
  }
}
