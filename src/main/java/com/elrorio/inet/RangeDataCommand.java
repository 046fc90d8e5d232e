/*
 * Binds a byte payload to a start and end position within a session message. The constructor
 * checks only that the payload is non-null; getParametersString shows id, start, end, payload
 * length and a hex dump, and accept passes the message to a RangeVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Message carrying data for a given start and end position.
 */
public final class RangeDataCommand extends PendingMessage {

  public static final long PROTOCOL_VERSION = 1;

  /**
   * start and end are stored as given, with no check that start is at most end or that end - start
   * matches data.length.
   */
  public RangeDataCommand(Session session, long start, long end, byte[] data) {
    super(session);
    this.start = start;
    this.end = end;
    Assert.notNull(data);
    // The array is kept without copying, so the caller's later changes show through getPayload.
    this.payload = data;
  }

  public long getStart() {
    return start;
  }

  public long getEnd() {
    return end;
  }

  public byte[] getPayload() {
    return payload;
  }

  @Override
  public String getName() {
    return strings[6];
  }

  @Override
  public String getParametersString() {
    // The hex dump covers displayLength(payload.length) bytes from index 0, while the printed
    // length is always the full array length.
    return strings[3] + id + strings[2] + start + strings[5] +
        end + strings[4] + payload.length + strings[0] +
        HexFormat.formatData(payload, 0, displayLength(payload.length)) + strings[1];
  }

  /**
   * The handler must be a RangeVisitor, otherwise the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((RangeVisitor) eventHandler).onRangeData(this);
  }

  private final long start;
  private final long end;
  private final byte[] payload;
  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
  };

  /**
   * Copies the chars; a single character is XORed with the index-4 key first.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1e;
    }
    return chars;
  }

  /**
   * XORs each char with one of five keys chosen by i % 5 and interns the result.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 59;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 1;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 30;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }
}
