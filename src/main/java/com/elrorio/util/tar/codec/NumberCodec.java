/*
 * Writes a number into a fixed-width field of length bytes and reads it back. write formats the
 * value, rejects text longer than length minus two characters with an IOException, writes the text
 * and then appends a space and a zero byte. read consumes exactly length bytes, takes the text
 * before the first space or zero byte, and parses it as an octal long. The width is the only
 * instance state, so one instance can serve any number of fields of that width.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumberCodec implements DataCodec<Number> {

  /**
   * Full field width in bytes, including the two terminator bytes that writeEOD adds.
   */
  protected final int length;

  /**
   * Create new instance of <code>NumberCodec</code>
   *
   * @param length length
   */
  public NumberCodec(int length) {
    // Only positivity is checked, so with a length of 2 the data length is 0 and any non-empty
    // formatted value then fails assertLengthSupported.
    Assert.greater(length, 0L, strings[1]);

    this.length = length;
  }

  public DataWriter<Number> write(Number value, OutputStream outputStream) throws IOException {
    int flag = StringCodec.counter;
    // The pattern is built by appending the data length to strings[3], so a length of 14 appends
    // 12.
    String string = String.format(strings[3] + getDataLength() + "", value);
    // The check runs before any byte is written, so a rejected value leaves the stream untouched.
    assertLengthSupported(string);

    outputStream.write(string.getBytes(strings[2]));
    writeEOD(outputStream);

    // shared counters toggled between codec classes
    if (flag != 0) {
      int eventCounter = AbstractEvent.counter;
      eventCounter++;
      AbstractEvent.counter = eventCounter;
    }

    return this;
  }

  public Number read(InputStream inputStream) throws IOException {
    // Exactly length bytes are consumed whatever the terminator position, which keeps the stream
    // aligned for the next field.
    byte[] buffer = new byte[length];
    IOTools.read(buffer, inputStream);

    // Example: the bytes "755" then a space give index 3, and "755" parses in base 8 as 493; no
    // terminator (-1) or a terminator at index 0 yields 0 without parsing.
    int eodIndex = findEOD(buffer);
    try {
      return eodIndex == -1 || eodIndex == 0 ?
          0 :
          Long.parseLong(new String(buffer, 0, eodIndex, strings[2]), 8);
    } catch (Exception e) {
      // A digit 8 or 9 or any non-digit before the terminator makes parseLong fail, and the
      // failure is rethrown as an IOException.
      throw IOTools.ioException(e);
    }
  }

  public String toString() {
    return strings[4] + length + '}';
  }

  /**
   * These two bytes fill the two positions that getDataLength keeps back.
   */
  protected void writeEOD(OutputStream outputStream) throws IOException {
    outputStream.write(' ');
    outputStream.write(0);
  }

  /**
   * Returns the earlier of the first space and the first zero byte, or -1 when neither occurs; a
   * space at 5 and a zero at 7 give 5.
   */
  protected int findEOD(byte[] buffer) {
    int spaceStartIndex = ArrayTools.index(buffer, (byte) ' ');
    int nullStartIndex = ArrayTools.index(buffer, (byte) 0);

    return spaceStartIndex == -1 ?
        nullStartIndex :
        nullStartIndex == -1 ?
            spaceStartIndex :
            Math.min(spaceStartIndex, nullStartIndex);

  }

  /**
   * Returns length of the data being written
   *
   * @return data length
   */
  protected long getDataLength() {
    return length - 2;
  }

  protected void assertLengthSupported(String numberString) throws IOException {
    // Counts characters of the formatted text, not encoded bytes.
    if (numberString.length() <= getDataLength())
      return;

    throw new IOException(String.format(strings[0], getDataLength()));
  }

  /**
   * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
   * string; applying the same keys twice restores the input.
   */
  private static String xorChars(char[] chars) {
    char[] b = chars;
    for (int i = 0; i < b.length; i++)
      switch (i % 5) {
        case 0:
          b[i] = (char) (b[i] ^ 'g');
          break;
        case 1:
          b[i] = (char) (b[i] ^ '/');
          break;
        case 2:
          b[i] = (char) (b[i] ^ '|');
          break;
        case 3:
          b[i] = (char) (b[i] ^ 'G');
          break;
        default:
          b[i] = (char) (b[i] ^ 'k');
      }
    return new String(b).intern();
  }

  private static char[] toMaskedChars(String string) {
    // Only a one-character input gets this extra XOR, ahead of the position-0 key applied in
    // xorChars.
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 'k';
    return chars;
  }

  /**
   * Built once at class initialization: 0 is the length error format, 1 the constructor assert
   * message, 2 the charset name, 3 the number format prefix, 4 the toString prefix.
   */
  private static final String[] strings = new String[]{
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars(""))};

}
