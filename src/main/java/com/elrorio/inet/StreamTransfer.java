package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * byte transfer engine.
 */
@SuppressWarnings("ConstantNamingConvention")
public final class StreamTransfer implements Responder {

    private static final int SMALL_BUFFER_SIZE = 1024;
    private static final int LARGE_BUFFER_SIZE = 8092;

    private final int transferBufferSize;
    private final int streamBufferSize;
    private final boolean compressed;

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Creates a new engine.
     *
     * @param streamBufferSize internal stream buffer size in bytes
     * @param transferBufferSize size of the copy buffer in bytes
     * @param compressed if the transferred stream is compressed
     */
    public StreamTransfer(final int streamBufferSize, final int transferBufferSize, final boolean compressed) {
        Assert.greater(streamBufferSize, 0L, strings[1]);
        this.streamBufferSize = streamBufferSize;

        Assert.greater(transferBufferSize, 0L, strings[0]);
        this.transferBufferSize = transferBufferSize;

        this.compressed = compressed;
    }

    /**
     * Creates a new engine.
     *
     * @param compressed if the transferred stream is compressed
     */
    public StreamTransfer(final boolean compressed) {
        this(LARGE_BUFFER_SIZE, SMALL_BUFFER_SIZE, compressed);
    }

    /**
     * Creates a new engine.
     */
    public StreamTransfer() {
        this(LARGE_BUFFER_SIZE, SMALL_BUFFER_SIZE, false);
    }

    /**
     * @return <code>true</code>.
     */
    public boolean isResumable() {
        return true;
    }

    /**
     * Copies the input stream to the output stream notifying the specified transfer listener as it
     * progresses. If the engine is configured as compressed the output is deflated on the fly.
     * The input stream is closed when the transfer ends.
     *
     * @param in input stream
     * @param out output stream
     * @param lst status transferListener
     */
    public void transfer(InputStream in, final OutputStream out, final TransferListener lst) {
        Throwable error = null;
        long total = 0;
        try {
            // set up an input buffer
            in = wrapInput(in, false);

            // set up an output buffer
            final OutputStream outputStream = wrapOutput(out, compressed);

            final byte[] buffer = new byte[transferBufferSize];
            int bytes;

            // transfer the data
            while ((bytes = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytes);
                total += bytes;
                lst.dataTransferred(this, bytes, total);
            }
            finish2(outputStream);
        } catch (Throwable ex) {
            error = ex;
        } finally {
            IOTools.close(in);
            lst.transferCompleted(this, total, error);
        }
    }

    /**
     * Copies the input stream to the output stream notifying the specified TransferListener as it
     * progresses. If the engine is configured as compressed the input is inflated on the fly.
     * The output stream is closed when the transfer ends.
     *
     * @param in input stream
     * @param out output stream
     * @param lst status transferListener
     */
    public void transferInverse(final InputStream in, OutputStream out,
                                final TransferListener lst) {
        Throwable error = null;
        long total = 0;
        try {

            // set up an input buffer
            final InputStream inputStream = wrapInput(in, compressed);

            // set up an output buffer
            out = wrapOutput(out, false);

            // allocate a buffer to store data
            final byte[] buffer = new byte[transferBufferSize];
            int bytes;

            // transfer the data
            while ((bytes = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytes);
                total += bytes;
                lst.dataTransferred(this, bytes, total);
            }
            out.flush();
        } catch (Throwable ex) {
            error = ex;
        } finally {
            IOTools.close(out);
            lst.transferCompleted(this, total, error);
        }
    }

    private InputStream wrapInput(final InputStream in, final boolean compressed) {
        BufferedInputStream inputStream = new BufferedInputStream(in, streamBufferSize);
        return compressed ? new InflaterInputStream(inputStream) : inputStream;
    }

    private OutputStream wrapOutput(final OutputStream out, final boolean compressed) {
        BufferedOutputStream outputStream = new BufferedOutputStream(out, streamBufferSize);
        return compressed ? new DeflaterOutputStream(outputStream) : outputStream;
    }

    private void finish2(final OutputStream outputStream)
            throws IOException {
        if (outputStream instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) outputStream).finish();
        }
        outputStream.flush();
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
