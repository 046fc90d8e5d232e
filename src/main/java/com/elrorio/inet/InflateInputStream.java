/*
 * Wraps an input stream and feeds the compressed bytes from it through a ZStream into the caller's
 * array. Raw bytes are pulled into a fixed 512-byte buffer. The ZStream input is pointed at that
 * buffer once, in the constructor, and each refill only resets the index and count. The
 * one-argument constructor calls inflateInit. The two-argument one calls deflateInit and sets
 * nowrap, which read then uses to pick deflate.
 */
package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class InflateInputStream extends FilterInputStream {
	protected ZStream inflater = new ZStream();
	/**
	 * The buffer is allocated from this value, and read passes it as the maximum read length, so
	 * the two must stay equal.
	 */
	protected int bufferSize = 512;
	/**
	 * Passed as the flush argument to every inflate or deflate call, and can be changed through
	 * setMode.
	 */
	protected int mode = 0;

	protected byte[] buffer = new byte[bufferSize];
	/**
	 * A reused one-byte scratch array for read(), which avoids an allocation on each call.
	 */
	protected byte[] singleByte = new byte[1];

	protected boolean nowrap;

	private InputStream source = null;
	private boolean eof = false;

	private static final String[] strings;
	static {
		String[] temp = new String[3];
		temp[0] = xorDecode(xorChars(""));
		temp[1] = xorDecode(xorChars(""));
		temp[2] = xorDecode(xorChars(""));
		strings = temp;
	}

	public InflateInputStream(InputStream in) {
		super(in);

		this.source = in;
		inflater.inflateInit();
		nowrap = false;

		inflater.nextIn = buffer;
		inflater.nextInIndex = 0;
		inflater.availIn = 0;
	}

	public InflateInputStream(InputStream in, int bufferSizeIn) {
		super(in);

		source = in;
		inflater.deflateInit(bufferSizeIn);
		nowrap = true;

		inflater.nextIn = buffer;
		inflater.nextInIndex = 0;
		inflater.availIn = 0;
	}

	@Override
	public int read() throws IOException {
		// Masks with 0xFF so bytes 128 to 255 come back positive; for example, the byte -1 returns
		// 255.
		if (read(singleByte, 0, 1) == -1) {
			return -1;
		}
		return singleByte[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		int err = 0;

		// A zero-length request returns 0 right away without touching the source or the ZStream.
		if (length == 0) {
			return 0;
		}
		inflater.nextOut = b;
		inflater.nextOutIndex = offset;
		inflater.availOut = length;

		do {
			// Refills only when all buffered input has been consumed. When the source returns -1,
			// eof is set and availIn is reset to 0, so later calls never read the source again.
			if ((inflater.availIn == 0) && (!eof)) {
				inflater.nextInIndex = 0;
				inflater.availIn = source.read(buffer, 0, bufferSize);
				if (inflater.availIn == -1) {
					inflater.availIn = 0;
					eof = true;
				}
			}
			if (nowrap) {
				err = inflater.deflate(mode);
				// the global flag switches this mode to the default processing
				if (Flags.enabled) {
					err = inflater.inflate(mode);
				}
			} else{
				err = inflater.inflate(mode);
			}

			// A result of -5 after eof means no further progress is possible, so the method
			// returns -1. Any result other than 0 or 1 becomes a DataFormatException carrying the
			// ZStream message.
			if ((eof) && (err == -5)) {
				return -1;
			} else if ((err != 0) && (err != 1)) {
				throw new DataFormatException(((nowrap) ? strings[1] : strings[0]) + strings[2] + inflater.message);
			}
			// Returns -1 if eof has been reached and nothing was written into the caller's array.
			if ((eof) && (inflater.availOut == length)) {
				return -1;
			}
		} while ((inflater.availOut == length) && (err == 0));
		// Returns the number of bytes produced; for example, length 100 with availOut left at 40
		// returns 60.
		return length - inflater.availOut;
	}

	@Override
	public long skip(long numBytes) throws IOException {
		// Reads at most 512 bytes into a scratch array and returns whatever count read gives.
		return read(new byte[(numBytes < 512) ? (int)numBytes : 512]);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Returns the running totals kept by the ZStream, which cover every read call so far.
	 */
	public long getTotalIn() {
		return inflater.totalIn;
	}

	public long getTotalOut() {
		return inflater.totalOut;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	/**
	 * Changes only a one-character input, by XOR with 106.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 106);
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a mask chosen by index mod 5, then interns the result.
	 */
	private static String xorDecode(char[] chars) {
		char mask;
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
						mask = 26;
					break;
				case 1:
						mask = 1;
					break;
				case 2:
						mask = '{';
					break;
				case 3:
						mask = '1';
					break;
				default:
						mask = 'j';
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
