/*
 * Streams reads and writes of one virtual file for a session. The input or output stream is opened
 * on first use at the requested position, and the current position of each stream is tracked.
 * Before every read or write, the bytes moved so far are checked against the session's transfer
 * limits, and a limit failure is raised as a PermissionException. close shuts both streams; for
 * each one that was opened, it ends the session's download or upload and runs a finishing task
 * with the byte count.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileOffsetEvent;
import com.elrorio.inet.vfs.FinishUploadTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VirtualFileStream extends BatchSource {
  /**
   * Caps a single read at 1 MiB, whatever the caller asks for.
   */
  private static final int MAX_READ_SIZE = 1024 * 1024;

  private final Account        account;
  private final TransferLimits limits = ListingEncoder.getLimits(session);
  private final VirtualFile    file;
  private       long           appendOffset;
  private       InputStream    input;
  private       OutputStream   output;
  private       long           readPosition;
  private       long           writePosition;
  private       Buffer         buffer;
  private       long           bytesRead;
  private       long           bytesWritten;

  public static VirtualFileStream open(Session session, Account account, VirtualFile file) throws IOException {
    VirtualFileStream virtualFileStream = new VirtualFileStream(session, account, file);
    virtualFileStream.buffer = new Buffer(4096);
    return virtualFileStream;
  }

  public static VirtualFileStream openAppend(Session session, Account account,
                                             VirtualFile file, boolean isAppending) throws IOException {
    VirtualFileStream virtualFileStream = new VirtualFileStream(session, account, file);
    // When appending, every write position is shifted by the file's current length, so position 0
    // lands at the old end of the file.
    virtualFileStream.appendOffset = isAppending ? file.getLength() : 0;
    return virtualFileStream;
  }

  private VirtualFileStream(Session session, Account account, VirtualFile file) {
    super(session);

    Assert.notNull(account);
    this.account = account;
    Assert.notNull(file);
    this.file = file;
  }

  public VirtualFile getFile() {
    return file;
  }

  public byte[] read(long position, int max) throws IOException, PermissionException {
    checkReadPermission();

    if (input == null) {
      input = file.getInputStream(position);
      readPosition = position;
    }
    // A forward move skips on the open stream, and readPosition advances by what skip reports: at
    // 100, a request for 300 skips 200 and lands at 300.
    if (readPosition < position) {
      long skipped = input.skip(position - readPosition);
      readPosition += skipped;
    }
    // the stream is already past the requested position: open it again there
    if (readPosition > position) {
      IOTools.close(input);
      input = file.getInputStream(position);
      readPosition = position;
    }

    if (max > MAX_READ_SIZE) {
      max = MAX_READ_SIZE;
    }

    // The buffer only grows and is reused across calls, and the result is copied into an array
    // sized to exactly the bytes read.
    if (buffer.getLength() < max) {
      buffer.setLength(max);
    }

    int read = input.read(buffer.getBuffer(), 0, max);
    // End of file is reported as null, not as an empty array.
    if (read == -1) {
      return null;
    }
    readPosition += read;
    bytesRead += read;
    return ArrayTools.copy(buffer.getBuffer(), new byte[read]);
  }

  public void write(long position, byte[] data) throws IOException, PermissionException {
    checkWritePermission();

    position += appendOffset;

    if (output == null) {
      output = file.getOutputStream(position);
      writePosition = position;
    }

    // A write that starts beyond the last written byte would leave a gap, so it is refused.
    if (writePosition < position) {
      throw new IOException(strings[1] + position + strings[0] + writePosition);
    }

    // skip the part of the data that has already been written
    int offset = (int) (writePosition - position);
    int available = data.length - offset;
    if (available <= 0) {
      return;
    }
    output.write(data, offset, available);
    writePosition += available;
    bytesWritten += available;
  }

  @Override
  public void close() {
    IOTools.close(input);
    IOTools.close(output);
    super.close();

    // The streams are closed first, so these null checks only tell whether each direction was ever
    // used, not whether it is still open.
    if (input != null) {
      ListingEncoder.endDownload(session);
      new FinishUploadTask(session, account, file, bytesRead, true).execute();
    }
    if (output != null) {
      ListingEncoder.endUpload(session);
      new FileOffsetEvent(session, account, file, bytesWritten, true).execute();
    }
  }


  private void checkReadPermission() throws PermissionException {
    try {
      limits.checkDownloadBytes(bytesRead);
    }
    catch (LockException e) {
      throw new PermissionException(e);
    }
  }

  private void checkWritePermission() throws PermissionException {
    try {
      limits.checkUploadBytes(bytesWritten);
    }
    catch (LockException e) {
      throw new PermissionException(e);
    }
  }



  private static final String[] strings = {decodeString(decodeChars("")),
          decodeString(decodeChars(""))};
  private static char[] decodeChars(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1) data[0] ^= (char) 61;
    return data;
  }

  private static String decodeString(char[] data) {
    for (int i = 0; data.length > i; i++)
      data[i] ^= (char) (i % 5 == 0 ? 8 : (i % 5 == 1 ? '\030' : (i % 5 == 2 ? '\n' :
              (i % 5 == 3 ? 'V' : '=')
      )));
    return new String(data).intern();
  }
}
