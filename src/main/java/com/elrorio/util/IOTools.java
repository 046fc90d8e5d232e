package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

public final class IOTools {

    private static final int BUFFER_SIZE = 8192;

    private IOTools() {
    }

    /** Closes quietly: null is skipped, an error on closing is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing more can be done
        }
    }

    /** Disposes quietly: null is skipped. */
    public static void dispose(Disposable disposable) {
        if (disposable == null) return;
        try {
            disposable.dispose();
        } catch (RuntimeException e) {
            // nothing more can be done
        }
    }

    /** @return the throwable itself where it is an IOException, else an IOException caused by it */
    public static IOException ioException(Throwable t) {
        return t instanceof IOException ? (IOException) t : new IOException(t);
    }

    /**
     * Reads one byte.
     *
     * @throws EOFException at the end of the stream
     */
    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    /**
     * Fills the array from the stream.
     *
     * @return the array
     * @throws EOFException where the stream ends first
     */
    public static byte[] read(byte[] buffer, InputStream in) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int read = in.read(buffer, offset, buffer.length - offset);
            if (read < 0) throw new EOFException();
            offset += read;
        }
        return buffer;
    }

    /**
     * Appends the given number of bytes from the stream to the buffer.
     *
     * @throws EOFException where the stream ends first
     */
    public static void read(Buffer buffer, int length, InputStream in) throws IOException {
        int offset = buffer.getLength();
        buffer.setLength(offset + length);
        int end = offset + length;
        while (offset < end) {
            int read = in.read(buffer.getBuffer(), offset, end - offset);
            if (read < 0) {
                buffer.setLength(offset);
                throw new EOFException();
            }
            offset += read;
        }
    }

    /**
     * Appends bytes from the stream to the buffer up to and including the separator, or up to the
     * end of the stream.
     *
     * @param includeSeparator whether the separator stays at the end of the buffer
     * @return the number of bytes read, -1 where the stream had ended
     */
    public static int readSequence(InputStream in, Buffer buffer, byte[] separator, boolean includeSeparator)
            throws IOException {
        int start = buffer.getLength();
        int count = 0;
        int b;
        while ((b = in.read()) >= 0) {
            count++;
            buffer.append((byte) b);
            if (separator.length > 0 && buffer.getLength() - start >= separator.length && buffer.endsWith(separator)) {
                if (!includeSeparator) buffer.setLength(buffer.getLength() - separator.length);
                return count;
            }
        }
        return count == 0 ? -1 : count;
    }

    /**
     * Appends characters from the reader to the buffer up to and including the separator, or up to
     * the end of the stream.
     *
     * @param includeSeparator whether the separator stays at the end of the buffer
     * @return the number of characters read, -1 where the stream had ended
     */
    public static int readSequence(Reader in, StringBuffer buffer, String separator, boolean includeSeparator)
            throws IOException {
        int start = buffer.length();
        int count = 0;
        int c;
        while ((c = in.read()) >= 0) {
            count++;
            buffer.append((char) c);
            int length = buffer.length();
            if (separator.length() > 0 && length - start >= separator.length()
                    && buffer.substring(length - separator.length()).equals(separator)) {
                if (!includeSeparator) buffer.setLength(length - separator.length());
                return count;
            }
        }
        return count == 0 ? -1 : count;
    }

    /** Copies the stream to its end. @return the number of bytes copied */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readFile(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    /** Reads the characters to the end and closes the reader. */
    public static String readFile(Reader in) throws IOException {
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) >= 0) text.append(buffer, 0, read);
            return text.toString();
        } finally {
            close(in);
        }
    }

    public static byte[] readFile(File file) throws IOException {
        return readFile(new FileInputStream(file));
    }

    public static String readFile(File file, String encoding) throws IOException {
        return new String(readFile(file), encoding);
    }

    /** Writes the data and closes the stream. */
    public static void writeFile(byte[] data, OutputStream out) throws IOException {
        try {
            out.write(data);
            out.flush();
        } finally {
            close(out);
        }
    }

    public static void writeFile(byte[] data, File file) throws IOException {
        writeFile(data, new FileOutputStream(file));
    }

    public static void writeFile(String text, File file, String encoding) throws IOException {
        writeFile(text.getBytes(encoding), file);
    }

    public static Properties readPropertiesFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } finally {
            close(in);
        }
    }

    public static void writePropertiesFile(Properties properties, String header, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, header);
        } finally {
            close(out);
        }
    }
}
