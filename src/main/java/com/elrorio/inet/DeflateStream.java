package com.elrorio.inet;

import java.util.zip.Deflater;

/**
 * A zlib deflate stream in the style of z_stream: the caller sets the input and output windows,
 * {@link #deflate(int)} compresses the input into the output and moves the windows on.
 */
public class DeflateStream {
    public byte[] input;
    public int inputOffset;
    public int inputLength;
    public byte[] output;
    public int outputOffset;
    public int outputAvailable;

    private Deflater deflater;

    /** @param level the compression level, -1 for the default */
    public void initDeflate(int level) {
        deflater = new Deflater(level);
    }

    /**
     * Compresses all the input, ending with a sync flush (flush 1) so that the peer can inflate what it
     * got so far.
     *
     * @return 0, or -5 where the output window was too small
     */
    public int deflate(int flush) {
        deflater.setInput(input, inputOffset, inputLength);
        long read = deflater.getBytesRead();
        int n;
        do {
            n = deflater.deflate(output, outputOffset, outputAvailable, flush == 0 ? Deflater.NO_FLUSH : Deflater.SYNC_FLUSH);
            outputOffset += n;
            outputAvailable -= n;
        } while (n > 0 && outputAvailable > 0);
        int used = (int) (deflater.getBytesRead() - read);
        inputOffset += used;
        inputLength -= used;
        return inputLength == 0 && outputAvailable > 0 ? 0 : -5;
    }
}
