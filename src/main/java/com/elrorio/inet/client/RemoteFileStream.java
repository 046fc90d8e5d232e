/*
 * Random-access byte stream over a remote file, backed by the session factory. On construction the
 * file is opened on the server, and the returned byte array acts as the handle for every later
 * read, write and close. A shared position moves forward by the number of bytes each read or write
 * moves, and can be set directly. Once close succeeds the handle is cleared, and further reads or
 * writes fail.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ArgumentList;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.ftp2.RandomAccessData;
import com.elrorio.inet.ftp2.StreamMode;
import com.elrorio.inet.ftp2.StreamOptions;
import com.elrorio.util.Assert;

import java.io.IOException;

public class RemoteFileStream implements RandomAccessData {

    protected final AbstractSessionFactory fileSystem;
    /**
     * Holds the server handle returned by openFile, not file contents; null means closed.
     */
    protected byte[] data = null;
    protected long position = 0;
    protected Data2 file = null;

    /**
     * Static so it can run inside the this(...) call, since a constructor cannot run statements
     * before delegating.
     */
    private static byte[] fetchContents(RemoteFile2 file, StreamMode sourceBounds, StreamOptions targetBounds) throws ProtocolException {
        Assert.notNull(file);
        Assert.notNull(sourceBounds);
        Assert.notNull(targetBounds);
        AbstractSessionFactory fileSystem = (AbstractSessionFactory) file.getFileSystem();
        return fileSystem.openFile(file.getPath(), sourceBounds, targetBounds, new ArgumentList());
    }

    public RemoteFileStream(RemoteFile2 file, StreamMode sourceBounds, StreamOptions targetBounds) throws ProtocolException {
        this(fetchContents(file, sourceBounds, targetBounds), (AbstractSessionFactory) file.getFileSystem());
        // Set after delegation, so a stream built with the protected constructor has no file.
        this.file = file;
    }

    protected RemoteFileStream(byte[] contents, AbstractSessionFactory fileSystem) {
        Assert.notNull(contents);
        Assert.notNull(fileSystem);
        data = contents;
        this.fileSystem = fileSystem;
    }

    /**
     * Closing twice is harmless; if closeHandle fails, data stays set and close can be tried
     * again.
     */
    public synchronized void close() throws IOException {
        if (data == null) {
            return;
        }
        try {
            fileSystem.closeHandle(data);
            data = null;
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized void setPosition(long position) {
        // Negative positions are rejected, and the assertion message carries the bad value.
        Assert.greaterOrEqual(position, 0L, strings[1] + position);
        this.position = position;
    }

    public synchronized int read() throws IOException {
        final byte[] buffer = new byte[1];
        final int bytes = read(buffer);
        // Masks to 0..255 so a stored byte of -1 is not mistaken for end of stream.
        return bytes > -1 ? buffer[0] & 0xff : bytes;
    }

    public synchronized int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        checkOpen();
        try {
            // A null reply means end of file; the server may return fewer bytes than asked.
            byte[] subset = fileSystem.read(data, position, length);
            if (subset == null) {
                return -1;
            }
            // Copies at most what came back: asking for 100 bytes and getting 40 copies 40, moves
            // position by 40 and returns 40.
            length = length > subset.length ? subset.length : length;
            System.arraycopy(subset, 0, buffer, offset, length);
            position += length;
            return length;
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized void write(int data) throws IOException {
        byte[] buffer = new byte[1];
        // Only the low 8 bits of the int are written.
        buffer[0] = (byte) (data & 0xff);
        write(buffer);
    }

    public synchronized void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
        checkOpen();
        // Copies the requested slice into its own array because the factory write takes a whole
        // array.
        byte[] subset = new byte[length];
        System.arraycopy(buffer, offset, subset, 0, subset.length);
        try {
            fileSystem.write(data, position, subset);
            // Position moves only after the write succeeds, so a failed write leaves it unchanged.
            position += length;
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }

    public Data2 getFile() {
        return file;
    }

    /**
     * Guards every read and write against a stream that has been closed.
     */
    protected void checkOpen() throws IOException {
        if (data == null) {
            throw new IOException(strings[0]);
        }
    }

    private static final String[] strings = {
            unscramble(toKeyChars("")),
            unscramble(toKeyChars(""))
    };

    private static char[] toKeyChars(final String source) {
        final char[] chars0 = source.toCharArray();
        if (chars0.length == 1) {
            chars0[0] = (char) (chars0[0] ^ 32);
        }
        return chars0;
    }

    // XOR-decodes a scrambled string constant in place
    private static String unscramble(char[] chars) {
        int size = chars.length;
        for (int is = 0; size > is; is++) {
            chars[is] = (char) (chars[is] ^ (is % 5 == 0 ? 3 : is % 5 == 1 ? 41 : is % 5 == 2 ? 97 : is % 5 == 3 ? 1 : 32));
        }
        return new String(chars).intern();
    }

}
