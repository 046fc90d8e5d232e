/*
 * Encrypts text by RSA-style modular exponentiation on decimal blocks. Each character becomes a
 * 3-digit code, the digits are cut into blocks of blockSize characters, and each block's number is
 * raised to the key's exponent modulo its modulus. decrypt applies the same modPow with the key it
 * is given and rebuilds characters from 3-digit groups. Blocks are joined with separator and split
 * on it again.
 */
package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class TextCipher {

    /**
     * Characters per block, so each plain block holds blockSize*3 digits. Zero makes encrypt throw
     * ArithmeticException when it divides by blockSize3.
     */
    int blockSize = 16;
    private static final String separator;

    public int getBlockSize() {
        return this.blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public String encrypt(String plainText, RsaKey key) {
        int stop = Flags.loopFlag;
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        // "Hi" gives "072105". The 3-digit grouping holds only for character codes below 1000.
        for (int i = 0; i < plainText.length(); i++) {
            String charValue = "" + (int) plainText.charAt(i);
            while (charValue.length() < 3) {
                charValue = '0' + charValue;
            }
            sb2.append(charValue);
            if (stop != 0) {
                break;
            }
        }
        String chars = sb2.toString();
        int blockSize3 = this.blockSize * 3;
        // Adds one block for the remainder. When the digit count is an exact multiple, the extra
        // block has start equal to end and the method returns early; empty plaintext returns "".
        int numBlocks = (chars.length() / blockSize3) + 1;
        for (int i2 = 0; i2 < numBlocks; i2++) {
            int start = i2 * blockSize3;
            int end = (i2 + 1) * blockSize3;
            if (end > chars.length()) {
                end = chars.length();
            }
            if (start == end) {
                return sb.toString();
            }
            // BigInteger drops leading zeros, so "072105" becomes 72105; decrypt puts them back by
            // padding. A block round-trips only if its number is smaller than the modulus.
            sb.append(encryptBlock(new BigInteger(chars.substring(start, end)), key).toString() + separator);
            if (stop != 0) {
                break;
            }
        }
        return sb.toString();
    }

    public String encryptFile(File in, File out, RsaKey key) {
        return null;
    }

    public String decryptFile(File out, File in, RsaKey key) {
        return null;
    }

    public String decrypt(String cipherText, RsaKey key) {
        int stop = Flags.loopFlag;
        StringBuffer buf = new StringBuffer();
        // StringTokenizer treats each character of separator as a delimiter and skips empty
        // tokens.
        StringTokenizer st = new StringTokenizer(cipherText, separator);
        while (st.hasMoreTokens()) {
            String block = st.nextToken();
            String blockString = encryptBlock(new BigInteger(block), key).toString();
            // Restores the zeros lost in encrypt: "72105" becomes "072105", which splits into 72
            // and 105, that is 'H' and 'i'.
            while (blockString.length() % 3 != 0) {
                blockString = '0' + blockString;
            }
            int blockSize3 = 3;
            int blockChars = blockString.length() / blockSize3;
            for (int i = 0; i < blockChars; i++) {
                int start = i * blockSize3;
                int end = (i + 1) * blockSize3;
                if (end > blockString.length()) {
                    end = blockString.length();
                }
                buf.append((char) Integer.parseInt(blockString.substring(start, end)));
                if (stop != 0) {
                    break;
                }
            }
            if (stop != 0) {
                break;
            }
        }
        return buf.toString();
    }

    private BigInteger encryptBlock(BigInteger block, RsaKey key) {
        return modPow(block, key.getExponent(), key.getModulus());
    }

    /**
     * Right-to-left binary exponentiation. For each bit of m from the lowest, it multiplies
     * product by y when the bit is set, then squares y. For 3^5 mod 7: product 3, y 2; y 4;
     * product 12 mod 7 = 5. An exponent of zero returns 1.
     */
    private BigInteger modPow(BigInteger e, BigInteger m, BigInteger n) {
        int stop = Flags.loopFlag;
        BigInteger product = new BigInteger("1");
        BigInteger y = new BigInteger(e.toString());
        int byteOps = 0;
        int nBits = m.bitLength();
        for (int i = 0; i < nBits; i++) {
            if (m.testBit(i)) {
                product = product.multiply(y).remainder(n);
                byteOps++;
            }
            y = y.multiply(y).remainder(n);
            byteOps++;
            if (stop != 0) {
                break;
            }
        }
        return product;
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Changes the character only for one-character input.
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    /**
     * XORs each character by an index-modulo-5 key and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        while (chars.length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 93 : i % 5 == 1 ? 113 : i % 5 == 2 ? 117 : i % 5 == 3 ? 19 : 3));
            i++;
        }
        return new String(chars).intern();
    }

    static {
        separator = decodeString(decodeChars(""));
    }
}
