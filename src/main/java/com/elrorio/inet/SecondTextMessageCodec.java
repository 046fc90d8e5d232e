package com.elrorio.inet;

import com.elrorio.inet.transfer.Codec2;
import com.elrorio.inet.transfer.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SecondTextMessageCodec implements Codec2 {
  private static final String[] strings = new String[]{
  xorDecode(toXorChars("")),
  xorDecode(toXorChars("")),
  xorDecode(toXorChars(""))};

  /**
   * Returns the command tag for messages of this type.
   */
  @Override
  public String getTag() {
    return strings[1];
  }

  /**
   * Returns the message class.
   */
  @Override
  public Class getMessageType() {
    return ValueMessage.class;
  }

  /**
   * Returns the name for this codec.
   */
  @Override
  public String getName() {
    return strings[2];
  }

  /**
   * Returns <code>true</code> if message was written with body, or
   * <code>false</code> otherwise.
   */
  @Override
  public boolean hasBody() {
    return false;
  }

  /**
   * Writes the message <code>data</code> body to the <code>output</code> stream.
   */
  @Override
  public void writeTo(Message message, OutputStream output) throws IOException {
    ValueMessage event = (ValueMessage) message;
    LineIO.write(getTag(), strings[0], false, false, output);
    LineIO.write(event.getValue(), strings[0], false, true, output);
  }

  /**
   * Reads a message from the <code>input</code> stream, or returns
   * <code>null</code> if the tag does not match.
   */
  @Override
  public Message readFrom(Session session, InputStream input) throws IOException {
    String header = LineIO.read(input, false, strings[0]);
    if (!header.equalsIgnoreCase(getTag())) {
      return null;
    }
    String line = LineIO.read(input, true, strings[0]);
    return new ValueMessage(session, line);
  }

  private static char[] toXorChars(String rain) {
    final char[] rainc = rain.toCharArray();
    if (rainc.length == 1) {
      rainc[0] = (char) (rainc[0] ^ 'i');
    }
    return rainc;
  }

  private static String xorDecode(char[] rainc) {
    for (int i = 0, ux = rainc.length; ux > i; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 83;
          break;
        case 1:
          key = 66;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 105;
          break;
      }
      rainc[i] = (char) (rainc[i] ^ key);
    }
    return new String(rainc).intern();
  }
}
