package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A zlib stream over {@link Deflater} and {@link Inflater}: the caller sets the input and output
 * windows, each call moves as much as the windows allow and flushes what it compressed.
 */
public class ZStream {

    public static final int Z_OK = 0;
    public static final int Z_STREAM_END = 1;
    public static final int Z_DATA_ERROR = -3;
    public static final int Z_BUF_ERROR = -5;
    private static final int Z_FINISH = 4;

    public static int F;
    public static int modeFlag;

    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;
    public String message;
    public long totalIn;
    public long totalOut;

    private Deflater deflater;
    private Inflater inflater;

    /**
     * @param level the compression level, -1 for the default
     */
    public int deflateInit(int level) {
        deflater = new Deflater(level);
        return Z_OK;
    }

    public int inflateInit() {
        inflater = new Inflater();
        return Z_OK;
    }

    public int deflate(int flush) {
        long read = deflater.getBytesRead();
        if (availIn > 0) {
            deflater.setInput(nextIn, nextInIndex, availIn);
            if (flush == Z_FINISH) deflater.finish();
        }
        int produced = deflater.deflate(nextOut, nextOutIndex, availOut,
                flush == Z_FINISH ? Deflater.FULL_FLUSH : Deflater.SYNC_FLUSH);
        consumed(availIn - (int) (deflater.getBytesRead() - read));
        produced(produced);
        return deflater.finished() ? Z_STREAM_END : Z_OK;
    }

    public int inflate(int flush) {
        try {
            if (availIn > 0) inflater.setInput(nextIn, nextInIndex, availIn);
            int produced = inflater.inflate(nextOut, nextOutIndex, availOut);
            consumed(inflater.getRemaining());
            produced(produced);
            if (inflater.finished()) return Z_STREAM_END;
            return produced > 0 || availIn > 0 ? Z_OK : Z_BUF_ERROR;
        } catch (DataFormatException e) {
            message = e.getMessage();
            return Z_DATA_ERROR;
        }
    }

    private void consumed(int remaining) {
        int used = availIn - remaining;
        nextInIndex += used;
        availIn = remaining;
        totalIn += used;
    }

    private void produced(int count) {
        nextOutIndex += count;
        availOut -= count;
        totalOut += count;
    }

    public int deflateEnd() {
        if (deflater != null) deflater.end();
        return Z_OK;
    }

    public int inflateEnd() {
        if (inflater != null) inflater.end();
        return Z_OK;
    }

    public void free() {
        deflater = null;
        inflater = null;
    }
}
