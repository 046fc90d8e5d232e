/*
 * Streams written bytes through a ZStream and hands each chunk of output to the wrapped stream.
 * Built with a level it deflates; built without one it inflates. write feeds input and drains
 * output in 512-byte rounds, finishStream drains the rest under the finish flag, and releaseStream
 * ends the ZStream and drops it. close runs those last two in that order, then closes and drops
 * the wrapped stream, so nothing may be called on this object afterwards.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class FilteredOutputStream extends OutputStream {

  /**
   * These three codes match zlib's numeric values for success, end of stream and the finish flush.
   */
  private static final int Z_OK = 0;

  private static final int Z_STREAM_END = 1;

  private static final int Z_FINISH = 4;

  protected ZStream buffer = new ZStream();

  /**
   * outBuffer is sized from this initial value, and every round hands bufferSize to availOut as
   * the room left, so the two must stay equal.
   */
  protected int bufferSize = 512;

  /**
   * Flush argument passed on every write call; finishStream always uses Z_FINISH instead.
   */
  protected int mode = 0;

  protected byte[] outBuffer = new byte[bufferSize];

  protected byte[] singleByte = new byte[1];

  protected boolean compress;

  private OutputStream out;

  public FilteredOutputStream(OutputStream out) {
    this.out = out;
    this.buffer.inflateInit();
    this.compress = false;
  }

  public FilteredOutputStream(OutputStream out, int level) {
    this.out = out;
    buffer.deflateInit(level);
    this.compress = true;
  }

  @Override
  public void write(int oneByte) throws IOException {
    // Every single-byte write on this stream reuses the same array, so such calls must not
    // overlap.
    singleByte[0] = (byte)oneByte;
    write(singleByte, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    boolean enabled = Flags.enabled;

    if (len == 0) {
      return;
    }

    int err;
    buffer.nextIn = b;
    buffer.nextInIndex = off;
    buffer.availIn = len;

    // Each round resets the output window. The loop repeats while input remains or the window came
    // back full, since a full window may mean more output is pending. For example, if availOut
    // comes back as 312, then 512 - 312 = 200 bytes are written.
    do {
      buffer.nextOut = outBuffer;
      buffer.nextOutIndex = 0;
      buffer.availOut = bufferSize;
      err = compress ? buffer.deflate(mode) : buffer.inflate(mode);

      if (compress && enabled) {
        err = buffer.inflate(mode);
      }

      if (err != Z_OK) {
        throw new DataFormatException((compress ?
            strings[0] : strings[1]) +
            strings[2] + buffer.message);
      }

      out.write(outBuffer, 0, bufferSize - buffer.availOut);
    } while (buffer.availIn > 0 || buffer.availOut == 0);
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void finishStream() throws IOException {
    boolean enabled = Flags.enabled;

    int err;

    do {
      buffer.nextOut = outBuffer;
      buffer.nextOutIndex = 0;
      buffer.availOut = bufferSize;
      err = compress ? buffer.deflate(Z_FINISH) : buffer.inflate(Z_FINISH);

      if (compress && enabled) {
        err = buffer.inflate(Z_FINISH);
      }

      if (err != Z_STREAM_END && err != Z_OK) {
        throw new DataFormatException((compress ?
            strings[0] : strings[1]) +
            strings[2] + buffer.message);
      }

      if (bufferSize - buffer.availOut > 0) {
        out.write(outBuffer, 0, bufferSize - buffer.availOut);
      }
    } while (buffer.availIn > 0 || buffer.availOut == 0);

    try {
      flush();
    } catch (IOException ex) {
    }
  }

  public void releaseStream() {
    if (compress) {
      buffer.deflateEnd();

      if (Flags.enabled) {
        buffer.inflateEnd();
      }
    } else {
      buffer.inflateEnd();
    }

    buffer.free();
    buffer = null;
  }

  @Override
  public void close() throws IOException {
    // Failures while finishing are dropped so the ZStream is still released and the wrapped stream
    // still closed. A second close fails with NullPointerException, because buffer and out are
    // null by then.
    try {
      finishStream();
    } catch (IOException ex) {
    } finally {
      releaseStream();
      out.close();
      out = null;
    }
  }

  public long getTotalIn() {
    return buffer.totalIn;
  }

  public long getTotalOut() {
    return buffer.totalOut;
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '\u0016';
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? 'K' : (i % 5 == 1
                  ? '{' : (i % 5 == 2
                  ? 'W' : (i % 5 == 3
                  ? 'i' : (i % 5 == 4
                  ? '\u0016' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
