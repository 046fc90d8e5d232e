package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class BufferedChunkOutputStream extends OutputStream {

  public BufferedChunkOutputStream(Long streamId, PermitCounter window, long chunkSize, ChunkSink sink) {
    this.streamId = streamId;
    Assert.notNull(window);
    this.window = window;
    Assert.greater(chunkSize, 0L, names[0]);
    this.chunkSize = (int) chunkSize;
    Assert.notNull(sink);
    this.sink = sink;
    buffer = new byte[this.chunkSize];
  }

  @Override
  public synchronized void flush() throws IOException {
    synchronized(window) {
      for(int written = 0; written < count;) {
        awaitWindow();
        byte[] value = new byte[chunkLength(count - written)];
        System.arraycopy(buffer, written, value, 0, value.length);
        written += value.length;
        window.subtract(value.length);
        sink.send(streamId, value);
      }
      count = 0;
    }
  }

  @Override
  public synchronized void write(int b) throws IOException {
    buffer[count++] = (byte) b;
    flushIfFull();
  }

  @Override
  public synchronized void write(byte b[], int off, int len) throws IOException {
    Assert.isValidArray(b, off, len);

    while(len > 0) {
      int available = buffer.length - count;
      int chunk = available > len ? len : available;
      System.arraycopy(b, off, buffer, count, chunk);
      off += chunk;
      len -= chunk;
      count += chunk;

      flushIfFull();
    }
  }

  @Override
  public synchronized void close() {
    closed = true;
    synchronized(window) {
      window.notifyAll();
    }
  }

  private void flushIfFull() throws IOException {
    if(count == buffer.length) flush();
  }

  @SuppressWarnings({"EmptyCatchBlock"})
  private void awaitWindow() throws IOException {
    while(!closed && window.getValue() == 0) {
      try {
        window.wait();
      }
      catch(Exception ignore) {
      }
    }
    if(closed) {
      throw new IOException(names[1]);
    }
  }

  private int chunkLength(int delta) {
    return Math.min(delta, Math.min(window.getValue(), chunkSize));
  }

  private final Long streamId;
  private final PermitCounter window;
  private final int chunkSize;
  private final ChunkSink sink;
  private final byte buffer[];
  private int count;
  private boolean closed;

  private static final String[] names = {
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer(""))
  };
  private static char[] toCharBuffer(String s)
  {
      char[] ac = s.toCharArray();
      if(ac.length == 1)
          ac[0] ^= 41;
      return ac;
  }
  private static String decrypt(char[] ac)
  {
      for(int i = 0; i < ac.length; i++) {
          char c1;
          switch(i % 5) {
          case 0: // '\0'
              c1 = 57;
              break;

          case 1: // '\001'
              c1 = 27;
              break;

          case 2: // '\002'
              c1 = 93;
              break;

          case 3: // '\003'
              c1 = 8;
              break;

          default:
              c1 = 41;
              break;
          }
          ac[i] ^= c1;
      }
      return (new String(ac)).intern();    }
}
