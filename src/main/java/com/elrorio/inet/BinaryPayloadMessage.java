/*
 * Wraps a byte payload as a pending session message with a message number, either supplied or
 * taken from ByteCommandBase.nextId for the session, and hands it to a BinaryPayloadListener when
 * a handler visits it. getParametersString renders the id and the payload as hex text through
 * HexFormat, between labels from the static strings table.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryPayloadMessage extends PendingMessage {

  public BinaryPayloadMessage(Session session, long messageNumber, byte[] payload) {
    super(session, messageNumber);
    // The null check lets getPayload and getParametersString use the array without checks. The
    // array is stored without copying, so later changes by the caller show through.
    Assert.notNull(payload);
    this.payload = payload;
  }

  public BinaryPayloadMessage(Session session, byte[] payload) {
    this(session, ByteCommandBase.nextId(session), payload);
  }

  public byte[] getPayload() {
    return payload;
  }

  @Override
  public String getName() {
    return strings[2];
  }

  @Override
  public String getParametersString() {
    return strings[1] + id + strings[0] + new HexFormat().format(payload);
  }

  /**
   * The cast throws ClassCastException for any handler that is not a BinaryPayloadListener.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((BinaryPayloadListener) handler).onBinaryPayloadMessage(this);
  }

  /**
   * A one-char input is first XORed with the index-4 key, so decryptString then applies the
   * index-0 key on top of it.
   */
  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x0f;
    }
    return chars;
  }

  /**
   * Rewrites the given array in place, XORing each char with one of five keys chosen by its index
   * modulo 5, then returns the interned String.
   */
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
        key = 0x36;
        break;
      case 1:
        key = 0x7f;
        break;
      case 2:
        key = 0x10;
        break;
      case 3:
        key = 0x3c;
        break;
      default:
        key = 0x0f;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  private final byte[] payload;

  private static final String[] strings = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
  };
}
