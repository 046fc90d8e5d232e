/*
 * Reads BER-style lengths and big integers from one wrapped stream. readBigInteger calls
 * readLength first. readLength returns a single byte as the length when its high bit is clear;
 * otherwise the low seven bits count the big-endian length bytes that follow. readBigInteger then
 * pulls that many bytes through readBytes and builds a signed BigInteger from them. All reads
 * share the one DataInputStream, so each call consumes bytes in order. A static block builds the
 * message text used for every bad-length IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class BerReader {

	/**
	 * Shared by every read method, so they all advance the same stream position.
	 */
	private final DataInputStream input;
    /**
     * Reused as the text of each IOException that readBigInteger raises for an unusable length.
     */
    private final static String badLengthMessage;

    static {
        String keyChars = "";
        badLengthMessage = decode(toKeyChars(keyChars));
    }

	public BerReader(InputStream input) {
		Assert.notNull(input);
		this.input = new DataInputStream(input);
	}

	public int readUnsignedByte() throws IOException {
		// Masking gives 0..255, so byte 0x82 reads as 130 rather than -126. readByte throws
		// EOFException when the stream ends.
		int i = input.readByte() & 0xFF;
		return i;
	}

	public BigInteger readBigInteger() throws IOException {
		// The length prefix is consumed before the content bytes. A negative result is rejected
		// below as a bad length instead of reaching readBytes.
		int length = readLength();
		try
		{
			if (length < 0) {
				throw new IOException(badLengthMessage);
			}
			byte[] buf = readBytes(length);
			return new BigInteger(buf);
		}
		catch(NegativeArraySizeException nase)
		{
			throw new IOException(badLengthMessage);
		}
		catch(OutOfMemoryError oome)
		{
			// An allocation failure caused by a very large declared length becomes the same
			// IOException as a negative length.
			throw new IOException(badLengthMessage);
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, so a large declared length does not
	 * allocate a buffer of that size before any data arrives. For example, 20000 is read as 8192,
	 * 8192 and then 3616 bytes, or in smaller pieces.
	 */
	private byte[] readBytes(int length) throws IOException {
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than requested, so the loop continues until remaining
			// reaches zero.
			int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
			// The stream ending before length bytes have arrived ends the read with EOFException.
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Short form: byte 0x05 gives 5. Long form with monitor zero: bytes 0x82 0x01 0x00 give nbytes
	 * 2 and len 0x0100, which is 256.
	 */
	public int readLength() throws IOException {
		int monitor = Config.skipLoopGuard;

		int len = readUnsignedByte();
		if ((len&0x80) != 0) {
			// len % 128 keeps the low seven bits, which give the count of length bytes that
			// follow.
			int nbytes = len % 128;
			len = 0;
			while (nbytes > 0) {
				// Each new byte is shifted in below the earlier ones, so the length is read
				// big-endian.
				len = (len << 8) | readUnsignedByte();
				--nbytes;
				if (monitor != 0) {
					break;
				}
			}

		}
		return len;
	}

    /**
     * Only a one-char input has its char flipped with 0x09; any other length is passed to decode
     * unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x09);
        }

        return chars;
    }

    // XORs every char with a key that cycles over five values
    private static String decode(char[] chars) {
        // i % 5 picks the key, so positions 0, 5 and 10 share one key. The result is interned, so
        // equal texts share one String.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
