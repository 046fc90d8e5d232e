package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.PendingMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec2 implements Codec2 {
  private static final String[] strings = new String[]{
  xorDecode(toXorChars("")),
  xorDecode(toXorChars("")),
  xorDecode(toXorChars("")),
  xorDecode(toXorChars(""))};

  /**
   * Returns the command tag for messages of this type.
   */
  @Override
  public String getName() {
    return strings[2];
  }

  /**
   * Returns the message class.
   */
  @Override
  public Class getMessageClass() {
    return ConnectEvent.class;
  }

  /**
   * Returns the name for this codec.
   */
  @Override
  public String getHelp() {
    return strings[0];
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
    Assert.areEqual(message.getClass(), EmptyMessageCodec2.this.getClass(), strings[3]);
    MessageIo.writeField(getName(), strings[1], false, false, output);
  }

  /**
   * Reads a message from the <code>input</code> stream, or returns
   * <code>null</code> if the tag does not match.
   */
  @Override
  public PendingMessage read(Session session, InputStream input) throws IOException {
    String header = MessageIo.readField(input, false, strings[1]);
    if (!header.equalsIgnoreCase(getName())) {
      return null;
    }
    return new ConnectEvent(session);
  }

  private static char[] toXorChars(String rain) {
    final char[] rainc = rain.toCharArray();
    if (rainc.length == 1) {
      rainc[0] = (char) (rainc[0] ^ '\u0019');
    }
    return rainc;
  }

  private static String xorDecode(char[] rainc) {
    for (int i = 0, ux = rainc.length; ux > i; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 117;
          break;
        case 2:
          key = 80;
          break;
        case 3:
          key = 69;
          break;
        default:
          key = 25;
          break;
      }
      rainc[i] = (char) (rainc[i] ^ key);
    }
    return new String(rainc).intern();
  }
}
