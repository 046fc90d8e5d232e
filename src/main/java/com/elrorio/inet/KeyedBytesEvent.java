package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class KeyedBytesEvent extends ByteCommandBase {

  private final byte[] data;

  public KeyedBytesEvent(Session session, long id, byte[] data) {
    super(session, id);
    Assert.notNull(data);
    this.data = data;
  }

  public KeyedBytesEvent(Session session, byte[] data) {
    this(session, nextId(session), data);
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public String getName() {
    return strings[2];
  }

  @Override
  public String getParametersString() {
    return strings[0] + id + strings[1] + new HexFormat().format(data);
  }

  @Override
  protected void accept(EventHandler listener) {
    ((KeyedBytesListener) listener).onKeyedBytes(this);
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 'v';
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? '#' : (i % 5 == 1
                  ? 'f' : (i % 5 == 2
                  ? '\u001a' : (i % 5 == 3
                  ? '\u0006' : (i % 5 == 4
                  ? 'v' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
