/*
 * Describes a symmetric cipher by algorithm name, provider name, key length and block length,
 * validating the name and both lengths in the constructor. Its encrypt and decrypt methods pass
 * the stored name and provider, along with the caller's key and IV, to CipherFactory.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class AlgorithmSpec implements KexAlgorithm{

	public AlgorithmSpec(String algorithmName, String providerName, int keyLength, int blockLength) {

		provider = providerName;
		Assert.isValidString(algorithmName);
		algorithm = algorithmName;
		// Key and block lengths must both be above zero, so a zero length is rejected at
		// construction.
		Assert.greater(keyLength, 0L, strings);
		keySize = keyLength;
		Assert.greater(blockLength, 0L, strings);
		blockSize = blockLength;
	}

	public int getKeySize() {
		return keySize;
	}

	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * Each call asks CipherFactory for a new cipher; keySize and blockSize are only reported by
	 * the getters and are not used here.
	 */
	public KeyExchangeResult encrypt(byte key[], byte iv[]) {
		return CipherFactory.encryptor(algorithm, provider, key, iv);
	}

	public KeyExchangeResult decrypt(byte key[], byte iv[]) {
		return CipherFactory.decryptor(algorithm, provider, key, iv);
	}

	private final String provider;
	private final String algorithm;
	private final int keySize;
	private final int blockSize;
    private static final String strings = xorChars(xorChars(""));

    private static char[] xorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x62);
        return chars;
    }

    /**
     * XORs every char in place with a key that cycles through five values by index modulo 5, then
     * returns the interned String.
     */
    private static String xorChars(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 59 : j % 5 == 1 ? 100 : j % 5 == 2 ? 71 : j % 5 == 3 ? 48 : 98));

        return (new String(result)).intern();
    }
}
