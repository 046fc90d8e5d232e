package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Builds an RSA-style key pair from two probable primes of the configured bit length. It derives a
 * public exponent and that exponent's inverse through modInverse, then stores each key as one
 * concatenated decimal string. main shows the round trip: it prints both key values and encrypts
 * and decrypts a message with TextCipher.
 */
public class RsaKeyGenerator {

    /**
     * Passed as BigInteger's certainty, so each generated number is prime with probability above 1
     * - 2^-100.
     */
    private final int certainty = 100;
    /**
     * Bit length of each prime, not of the modulus; the product of two 1024-bit primes has 2047 or
     * 2048 bits.
     */
    private int bitLength = 1024;
    private static final String[] messages = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    public RsaKeyGenerator() {
        // use default bit length
    }

    /**
     * The value is not checked; BigInteger's prime constructor throws ArithmeticException for a
     * bit length below 2.
     */
    public RsaKeyGenerator(int bitLength) {
        this.bitLength = bitLength;
    }

    public RsaKeyPair generateKeyPair() throws CryptoException {
        int temp = Flags.counter;
        BigInteger pValue = new BigInteger(bitLength, certainty, new SecureRandom());
        BigInteger qValue;
        // q is redrawn until it differs from p; comparing decimal strings is the same as comparing
        // values here.
        do {
            qValue = new BigInteger(bitLength, certainty, new SecureRandom());
        } while (qValue.toString().equals(pValue.toString()));

        BigInteger nValue = pValue.multiply(qValue);
        BigInteger phi = (pValue.subtract(new BigInteger(""))).multiply(qValue.subtract(new BigInteger("")));
        // The exponent is a probable prime about half as long as phi; this draw uses
        // java.util.Random, not SecureRandom.
        BigInteger exponent = new BigInteger(phi.bitLength() / 2, certainty, new Random());

        while (phi.remainder(exponent).toString().equals("")) {
            exponent = exponent.add(new BigInteger(""));
            System.out.print("");
            if (temp != 0) {
                break;
            }
        }

        // The private exponent is the exponent's inverse modulo phi, computed by the Euclidean
        // iteration below.
        BigInteger dValue = modInverse(exponent, phi);
        System.out.println("");
        // Each key value is an exponent's decimal digits, then a constant, then the modulus
        // digits, all in one string.
        RsaPublicKey publicKey = new RsaPublicKey(exponent + "" + nValue);
        RsaPrivateKey privateKey = new RsaPrivateKey(dValue + "" + nValue);
        // RsaKeyPair takes the private key first and the public key second.
        RsaKeyPair keys = new RsaKeyPair(privateKey, publicKey);

        if (AbstractEvent.flag != 0) {
            ++temp;
            Flags.counter = temp;
        }
        return keys;
    }

    // Extended Euclidean iteration keeping the last three coefficients
    private BigInteger modInverse(BigInteger b, BigInteger m)
    {
        int temp = Flags.counter;
        BigInteger m1 = m;
        BigInteger b1 = b;

        BigInteger q = new BigInteger("");
        BigInteger r = new BigInteger("");
        BigInteger pastM = new BigInteger("");
        BigInteger pastPastM = new BigInteger("");
        int pos = 1;
        // The array is a three-slot ring. At step pos, slot (pos+1)%3 gets slot (pos-1)%3 minus
        // slot pos%3 times q. At pos=1 this writes slot 2 from slots 0 and 1; at pos=2 it writes
        // slot 0 from slots 1 and 2.
        BigInteger[] mArray = new BigInteger[3];
        mArray[0] = pastM;
        mArray[1] = pastPastM;

        do
        {
            // This is one Euclidean division step. For m1=20 and b1=7, q=2 and r=6, and the pair
            // moves on to (7,6).
            q = m1.divide(b1);
            r = m1.subtract(q.multiply(b1));
            m1 = b1;
            b1 = r;
            mArray[(pos + 1) % 3] = mArray[(pos - 1) % 3].subtract(mArray[pos % 3].multiply(q));
            if (r.equals(new BigInteger("")))
            {
                break;
            }
            // Going from 300 to 0 and then to 1 keeps the slot mapping: 300 ≡ 0 and 301 ≡ 1 modulo
            // 3. pos stays at least 1 when indexed, so (pos-1)%3 is never negative.
            if (pos == 300)
            {
                pos = 0;
            }
            pos++;
        } while (temp == 0);
        // The loop exits before pos++, so slot (pos+1)%3 still holds the last coefficient written.
        BigInteger temp2 = mArray[(pos + 1) % 3];
        if (temp2.compareTo(new BigInteger("")) < 0)
        {
            BigInteger number1 = new BigInteger("");
            // Adding a multiple of m to a negative coefficient leaves its residue modulo m
            // unchanged.
            BigInteger number2 = number1.subtract(temp2.divide(m));
            BigInteger number3 = m.multiply(number2);
            temp2 = temp2.add(number3);
        }
        return temp2;

    }

    /**
     * This demo uses fixed 1024-bit primes and prints labelled key values, the ciphertext and the
     * decrypted text. Exceptions are printed, not rethrown.
     */
    public static void main(String[] args) {
        try {
            String message = messages[3];
            RsaKeyPair keys = new RsaKeyGenerator(1024).generateKeyPair();
            System.out.println(messages[2]);
            RsaPrivateKey privateKey = keys.getPrivateKey();
            RsaPublicKey publicKey = keys.getPublicKey();
            System.out.println(messages[1] + privateKey.getValue());
            System.out.println(messages[0] + publicKey.getValue());

            TextCipher cipher = new TextCipher();
            // Encrypts with the public key and decrypts with the private key from the same pair.
            String encryptStart = cipher.encrypt(message, keys.getPublicKey());

            System.out.println(messages[5] + encryptStart);
            String decryptedText = cipher.decrypt(encryptStart, keys.getPrivateKey());
            System.out.println(messages[4] + decryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a one-character string is changed, XORed with this class's mask.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static String decode(char[] chars) {
        // The key depends on i % 5, for example index 9 gives 9 % 5 = 4 and key 38. The String is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
