/*
 * A byte record of type 60 that carries an algorithm name and raw public key bytes. After the base
 * header, writeTo emits the algorithm name as a byte block encoded with the charset named by
 * decodedStrings[0], then the key as a second block. readFrom reads only those two blocks, in the
 * same order and with the same charset. toString builds a summary with the algorithm and the key
 * bytes in decimal.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PublicKeyMessage carries a public key together with its algorithm name.
 */
public class PublicKeyMessage extends ByteRecordBase {

	/**
	 * Matches the literal passed to super in the constructor, so changing one requires changing
	 * the other.
	 */
	public static final int TYPE_ID = 60;

	private static final String[]
	decodedStrings = {
		xorDecode(xorChars("")), xorDecode(xorChars("")),
        xorDecode(xorChars("")), xorDecode(xorChars(""))
	};

	public static PublicKeyMessage readFrom(InputStream stream) throws IOException {
		Assert.notNull(stream);
		// An unsupported charset name raises UnsupportedEncodingException, which is an
		// IOException, from this call.
		String algorithm = new String(BinaryIo.readBytes(stream), decodedStrings[0]);
		byte[] key = BinaryIo.readBytes(stream);
		// The constructor checks both values for null again.
		return new PublicKeyMessage(algorithm, key);
	}

	private final String algorithm;

	private final byte[] publicKey;

	public PublicKeyMessage(String algorithm, byte[] publicKey) {
		super(60);
		Assert.notNull(algorithm);
		Assert.notNull(publicKey);
		this.algorithm = algorithm;
		this.publicKey = publicKey;
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public byte[] getPublicKey() {
		return this.publicKey;
	}

	@Override
	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		// Uses the same charset name as readFrom, so a written name reads back unchanged.
		BinaryIo.writeBytes(this.algorithm.getBytes(decodedStrings[0]), stream);
		BinaryIo.writeBytes(this.publicKey, stream);
	}

	@Override
	public String toString() {
		int i = FlaggedText.count;

		StringBuffer buffer = new StringBuffer();
		buffer.append(decodedStrings[3]);
		buffer.append(decodedStrings[2]).append(this.algorithm);
		buffer.append(decodedStrings[1]);

		// Bytes print as signed decimals, so 0xFF appears as -1. When FlaggedText.count is
		// nonzero, only the first byte is appended.
		for(int index = 0; index < this.publicKey.length;) {
			buffer.append(this.publicKey[index]).append(' ');
			index++;
			if(i != 0)
				break;
		}

		return buffer.toString();
	}

    /**
     * A single-char input is XORed with a constant, and other lengths pass through unchanged.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
