/*
 * Writes a string into a fixed-width field of length bytes in a chosen charset and reads it back.
 * write encodes the value, rejects it with an IOException if it exceeds length minus one bytes,
 * writes the bytes and then pads with zero bytes through writeEOD. read consumes exactly length
 * bytes and decodes everything before the first zero byte. Width and charset are fixed per
 * instance, and the public static counter is also read by NumberCodec.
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

public class StringCodec implements DataCodec<String> {

  protected final int length;
  /**
   * Charset name used both to encode in write and to decode in read; the constructor checks it
   * with Assert.isValidString.
   */
  protected final String charset;

  /**
   * Create new instance of <code>StringCodec</code>
   *
   * @param length  length
   * @param charset charset
   */
  public StringCodec(int length, String charset) {
    Assert.greater(length, 0L, strings[3]);
    this.length = length;

    Assert.isValidString(charset);
    this.charset = charset;
  }

  public DataWriter<String> write(String value, OutputStream outputStream) throws IOException {
    byte[] bytes = value.getBytes(charset);
    // One byte is kept back, so a length of 10 accepts at most 9 encoded bytes; multi-byte
    // charsets are counted in bytes, not characters.
    assertLengthSupported(bytes);

    outputStream.write(bytes);

    writeEOD(bytes.length, outputStream);

    return this;
  }

  public String read(InputStream inputStream) throws IOException {
    int flag = counter;
    // Exactly length bytes are consumed, so the next field starts at the right offset.
    byte[] buffer = new byte[length];
    IOTools.read(buffer, inputStream);

    // With no zero byte the whole buffer is decoded: a 4-byte field "abcd" reads as "abcd", "ab"
    // followed by two zeros reads as "ab", and a zero at index 0 gives an empty string.
    int index = ArrayTools.index(buffer, (byte) 0);
    String result = new String(buffer, 0, index != -1 ? index : buffer.length, charset);
    // shared counters toggled between codec classes
    if (AbstractEvent.counter != 0) {
      flag++;
      counter = flag;
    }
    return result;
  }

  public String toString() {
    return strings[2] +
        length +
        strings[1] +
        charset + '\'' +
        '}';
  }

  protected void assertLengthSupported(byte[] bytes) throws IOException {
    if (bytes.length <= getDataLength())
      return;
    throw new IOException(String.format(strings[0], getDataLength()));
  }

  /**
   * Returns length of the data being written
   *
   * @return data length
   */
  protected int getDataLength() {
    // The one byte kept back guarantees that at least one zero byte follows the data.
    return length - 1;
  }

  protected void writeEOD(int dataLength, OutputStream outputStream) throws IOException {
    int flag = counter;
    // With counter at zero this writes length minus dataLength zeros, so 5 data bytes in a
    // 100-byte field get 95 zeros and the field totals 100 bytes.
    for (int i = 0, eod = length - dataLength; i < eod; i++) {
      outputStream.write(0);
      if (flag != 0)
        break;
    }
  }

  private static char[] toMaskedChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character input gets this extra XOR, ahead of the position-0 key applied in
    // xorChars.
    if (chars.length == 1)
      chars[0] ^= 'G';
    return chars;
  }

  /**
   * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
   * string.
   */
  private static String xorChars(char[] chars) {
    char[] b = chars;
    for (int i = 0; i < b.length; i++)
      switch (i % 5) {
        case 0:
          b[i] = (char) (b[i] ^ 'y');
          break;
        case 1:
          b[i] = (char) (b[i] ^ '\036');
          break;
        case 2:
          b[i] = (char) (b[i] ^ 'o');
          break;
        case 3:
          b[i] = (char) (b[i] ^ 'X');
          break;
        default:
          b[i] = (char) (b[i] ^ 'G');
      }
    return new String(b).intern();
  }

  /**
   * Static state shared by every instance, read by read, writeEOD and NumberCodec.write.
   */
  public static int counter = 0;

  /**
   * Built once at class initialization: 0 is the length error format, 1 and 2 are toString labels,
   * 3 is the constructor assert message.
   */
  private static final String[] strings = new String[]{
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars(""))};

}
