/*
 * Converts between line-based text and a framed byte stream that may be deflated. transfer reads
 * lines from the source and writes each line in the configured charset, with a 255 1 pair between
 * lines and a 255 3 pair at the end. transferInverse reads the framed side back and writes
 * LINE_SEPARATOR wherever ControlChars classifies an escaped byte as a line break. Both methods
 * report progress and completion to the TransferListener, and neither throws: failures go to
 * transferCompleted.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class TextLineTransferFilter implements Responder {
  private static final String DEFAULT_CHARSET = xorDecode(toXorChars(""));

  private static final String[] strings = new String[]{xorDecode(toXorChars("")),
  xorDecode(toXorChars(""))};
  /**
   * Read once at class load from a system property named in the string table, and used only by
   * transferInverse.
   */
  private static final String LINE_SEPARATOR = System.getProperty(strings[0]);
  
  private static final int BUFFER_SIZE = 8092;
  private final String charset;
  private final int bufferSize;
  private final boolean compressed;

  public TextLineTransferFilter(String charset, int bufferSize, boolean compressed) {
    Assert.isValidString(charset);
    this.charset = charset;
    // bufferSize must be positive because it becomes the size of the buffered input and output
    // streams.
    Assert.greater(bufferSize, 0L, strings[1]);
    this.bufferSize = bufferSize;
    this.compressed = compressed;
  }

  public TextLineTransferFilter(boolean compressed) {
    this(TextLineTransferFilter.DEFAULT_CHARSET, BUFFER_SIZE, compressed);
  }

  public TextLineTransferFilter() {
    this(TextLineTransferFilter.DEFAULT_CHARSET, BUFFER_SIZE, false);
  }

  /**
   * Always returns <code>false</code> since this responder doesn't support resuming.
   */
  public boolean isResumable() {
    return false;
  }

  /**
   * Reads lines from <code>source</code> stream and writes them to <code>destination</code> stream, optionally compressed, notifying the
   * <code>listener</code>.
   */
  public void transfer(InputStream source, OutputStream destination, TransferListener listener) {
    Throwable throwable = null;
    long total = 0;
    try {
      // The reader is given no charset, so source text is decoded with the platform default, while
      // the output bytes use the configured charset.
      InputStreamReader reader = new InputStreamReader(wrapInput(source, false));
      OutputStream output = wrapOutput(destination, compressed);
      StringBuffer lineBuffer = new StringBuffer();
      // The separator property is read again on each call, unlike LINE_SEPARATOR.
      String sep = System.getProperty(strings[0]);

      boolean ff = true;
      // The loop runs until readSequence returns -1. lineBuffer is cleared at the end of each
      // pass, so every read starts empty.
      while (IOTools.readSequence(reader, lineBuffer, sep, false) != -1) {
        // The 255 1 pair goes before every line except the first, so three lines give two pairs.
        if (!ff) {
          output.write(255);
          output.write(1);
        }
        byte[] data = lineBuffer.toString().getBytes(charset);
        output.write(data);
        // Progress counts characters plus 2 for the marker pair, not encoded bytes. A 5-character
        // line adds 7 to total even if it encodes to more bytes.
        int chunk = lineBuffer.length() + 2;
        total += chunk;
        listener.dataTransferred(this, chunk, total);
        if (ff) {
          ff = false;
        }
        lineBuffer.setLength(0);
      }
      // EOF
      output.write(255);
      output.write(3);
      total += 2;
      listener.dataTransferred(this, 2L, total);
      // For a deflated stream, finish must come before flush so the compressed trailer is written.
      // The destination itself stays open.
      finishStream(output);
    } catch (Throwable t) {
      throwable = t;
    } finally {
      // In this direction only the source is closed. transferCompleted receives the error, or null
      // if there was none.
      IOTools.close(source);
      listener.transferCompleted(this, total, throwable);
    }
  }

  /**
   * Reads from <code>source</code> stream, optionally compressed, and writes lines to <code>destination</code> stream, notifying the
   * <code>listener</code>.
   */
  public void transferInverse(InputStream source, OutputStream destination, TransferListener listener) {
    Throwable throwable = null;
    long total = 0;
    try {
      // Here the framed side is the input and may be inflated, while the writer side is plain text
      // in the configured charset.
      InputStream input = wrapInput(source, compressed);
      Writer writer = new OutputStreamWriter(wrapOutput(destination, false), this.charset);

      int c;
      boolean eof = false;
      int chunk = 0;
      while ((c = input.read()) != -1) {
        chunk = 1;
        // A 255 byte starts a two-byte escape, and the following byte decides how it is handled.
        if (c == 255) {
          c = input.read();
          chunk++;
          // A 255 as the very last byte ends the loop without writing anything.
          if (c == -1) {
            break;
          } else if (ControlChars.isLineBreak(c)) {
            writer.write(LINE_SEPARATOR);
            chunk += LINE_SEPARATOR.length();
            if (ControlChars.isEndMarker(c)) {
              eof = true;
            }
            if (eof) {
              break;
            } else {
              continue;
            }
          }
        }
        // A plain byte is written as the char with the same value. The second byte of a 255 pair
        // that is not a line break is also written here and the 255 is dropped, so bytes 65 255 66
        // become 65 66.
        writer.write(c);
        total += chunk;
        listener.dataTransferred(this, chunk, total);
      }

      total += chunk;
      listener.dataTransferred(this, chunk, total);

      // Pushes the writer and its buffered stream through to the destination before finally closes
      // it.
      writer.flush();
    } catch (Throwable t) {
      throwable = t;
    } finally {
      // In this direction the destination is closed and the source is left open.
      IOTools.close(destination);
      listener.transferCompleted(this, total, throwable);
    }
  }

  /**
   * Buffering sits below inflation, so the inflater reads from the buffered source.
   */
  private InputStream wrapInput(InputStream source, boolean compression) {
    InputStream stream = new BufferedInputStream(source, bufferSize);
    if (compression) {
      stream = new InflaterInputStream(stream);
    }
    return stream;
  }

  private OutputStream wrapOutput(OutputStream destination, boolean compression) {
    OutputStream stream = new BufferedOutputStream(destination, bufferSize);
    if (compression) {
      stream = new DeflaterOutputStream(stream);
    }
    return stream;
  }

  /**
   * A stream that does not deflate is only flushed.
   */
  private void finishStream(OutputStream stream) throws IOException {
    if (stream instanceof DeflaterOutputStream) {
      ((DeflaterOutputStream) stream).finish();
    }
    stream.flush();
  }
  /**
   * Only a one-character input is changed here, by XOR with '.'.
   */
  private static char[] toXorChars(String rain) {
    final char[] rainc = rain.toCharArray();
    if (rainc.length == 1) {
      rainc[0] = (char) (rainc[0] ^ '.');
    }
    return rainc;
  }

  /**
   * Each char is XORed in place with a key chosen by its position modulo 5, then the result is
   * interned.
   */
  private static String xorDecode(char[] rainc) {
    for (int i = 0, ux = rainc.length ;ux > i; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 37;
          break;
        case 1:
          key = 79;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 46;
          break;
      }
      rainc[i] = (char) (rainc[i] ^ key);
    }
    return new String(rainc).intern();
  }
}
