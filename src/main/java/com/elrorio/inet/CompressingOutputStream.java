/*
 * Pushes every write through a ZStream into a 512-byte buffer and forwards whatever each pass
 * yields to the wrapped stream. The one-argument constructor sets up inflation and the
 * two-argument one sets up deflation at the given level; the compressing flag records which was
 * chosen. write loops until the input is used up, finish drains what remains, and close calls
 * finish, release and the wrapped stream's close in that order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public class CompressingOutputStream extends OutputStream {

  /**
   * The single ZStream used for both directions; release nulls it, so nothing may be called after
   * release or close.
   */
  protected ZStream deflater;
  protected int bufferSize;
  protected boolean compressing;
  /**
   * Passed as the flush argument of each deflate or inflate call in write; finish passes 4
   * instead.
   */
  protected int level;
  protected byte[] buffer;
  protected byte[] singleByte;

  public CompressingOutputStream(OutputStream outputStream) {
    deflater = new ZStream();
    bufferSize = 512;
    level = 0;
    buffer = new byte[bufferSize];
    singleByte = new byte[1];
    out = outputStream;
    deflater.inflateInit();
    compressing = false;
  }

  public CompressingOutputStream(OutputStream outputStream, int i) {
    deflater = new ZStream();
    bufferSize = 512;
    level = 0;
    buffer = new byte[bufferSize];
    singleByte = new byte[1];
    out = outputStream;
    // i is the level for deflateInit, separate from the level field, which stays 0 until setLevel
    // is called.
    deflater.deflateInit(i);
    compressing = true;
  }

  @Override
  public void write(int i) throws IOException {
    singleByte[0] = (byte) i;
    write(singleByte, 0, 1);
  }

  @Override
  public void write(byte[] abyte0, int i, int j) throws IOException {
    int k;
    int l = ZStream.F;
    if (j == 0) {
      return;
    }
    deflater.nextIn = abyte0;
    deflater.nextInIndex = i;
    deflater.availIn = j;
    do {
      deflater.nextOut = buffer;
      deflater.nextOutIndex = 0;
      deflater.availOut = bufferSize;
      if (compressing) {
        k = deflater.deflate(level);
        if (l != 0) {
          k = deflater.inflate(level);
        }
      } else {
        k = deflater.inflate(level);
      }
      // Any result other than 0 ends the write with a ZStreamException holding the stream's
      // message.
      if (k != 0) {
        throw new ZStreamException((compressing ? strings[0] : strings[2]) + strings[1] + deflater.message);
      }
      out.write(buffer, 0, bufferSize - deflater.availOut);
    } while (deflater.availIn > 0 || deflater.availOut == 0);
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int i) {
    level = i;
  }

  public void finish() throws IOException {
    int i;
    int j = ZStream.F;
    do {
      deflater.nextOut = buffer;
      deflater.nextOutIndex = 0;
      deflater.availOut = bufferSize;
      if (compressing) {
        i = deflater.deflate(4);
        if (j != 0) {
          i = deflater.inflate(4);
        }
      } else {
        i = deflater.inflate(4);
      }
      // Unlike write, a result of 1 is accepted here as well as 0.
      if (i != 1 && i != 0) {
        throw new ZStreamException((compressing ? strings[0] : strings[2]) + strings[1] + deflater.message);
      }
      // Empty passes are not forwarded, so the wrapped stream sees no zero-length writes.
      if (bufferSize - deflater.availOut > 0) {
        out.write(buffer, 0, bufferSize - deflater.availOut);
      }
    } while (deflater.availIn > 0 || deflater.availOut == 0);
    try {
      flush();
    } catch (IOException _ex) {
    }
  }

  /**
   * Ends whichever side was initialised, frees the ZStream and drops the reference.
   */
  public void release() {
    if (compressing) {
      deflater.deflateEnd();
      if (ZStream.F != 0) {
        deflater.inflateEnd();
      }
    } else {
      deflater.inflateEnd();
    }
    deflater.free();
    deflater = null;
  }

  @Override
  public void close() throws IOException {
    // Errors from finish are dropped so that release and closing the wrapped stream in the finally
    // block always run; out is nulled afterwards.
    try {
      finish();
    } catch (IOException _ex) {
    } finally {
      release();
      out.close();
      out = null;
    }
  }

  public long getTotalIn() {
    return deflater.totalIn;
  }

  public long getTotalOut() {
    return deflater.totalOut;
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  private OutputStream out;
  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
  };

  /**
   * Copies the string's chars; a single character is XORed with the index-4 key of xorDecode.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3c;
    }
    return chars;
  }

  /**
   * Keys cycle through five values by i % 5; the result is interned.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 70;
          break;
        case 1:
          key = 35;
          break;
        case 2:
          key = 8;
          break;
        case 3:
          key = 82;
          break;
        default:
          key = 60;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }
}
