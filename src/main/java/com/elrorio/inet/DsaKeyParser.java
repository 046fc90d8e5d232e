/*
 * Builds a DSA key pair specification from a CipherToken's two byte blocks. The key block is read
 * with DerReader as a type string that must match algorithmName, followed by p, q, g and y. The
 * cipher data block supplies x, which is paired with p, q and g from the public spec. buildKeyPair
 * runs both parsers and tags the result with keyAlgorithm.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyParser extends PuttyKeyFileLoader {


    /**
     * Set by the static initializer. keyAlgorithm is passed to KeyPairSpec, algorithmName is the
     * expected type string and the reported key type, and decoded is the assertion message.
     */
    private static final String keyAlgorithm;
    private static final String algorithmName;

    private static final String decoded;

    static {
        decoded = xorDecode(xorToChars(""));
        algorithmName = xorDecode(xorToChars(""));
        keyAlgorithm = xorDecode(xorToChars(""));

    }

    @Override
    protected KeyPairSpec buildKeyPair(CipherToken cipherToken) throws IOException {
        // The public spec must be parsed first because the private spec reuses its p, q and g.
        DSAPublicKeySpec publicSpec = parseKeyFile(cipherToken.getKey() );
        DSAPrivateKeySpec privateSpec = parsePrivateKey( cipherToken.getCipherData() , publicSpec);

        return new KeyPairSpec(keyAlgorithm, publicSpec, privateSpec);
    }

    @Override
    protected String getKeyType() {
        return algorithmName;
    }

    protected DSAPublicKeySpec parseKeyFile(byte[] in) throws IOException {
        DerReader derReader = new DerReader( new ByteArrayInputStream(in) );
        String str = derReader.readString();

        // The comparison ignores case. Any other type string fails the assertion with the message
        // held in decoded.
        Assert.isTrue(algorithmName.equalsIgnoreCase(str), decoded);

        BigInteger p = derReader.readBigInteger();
        BigInteger q = derReader.readBigInteger();
        BigInteger g = derReader.readBigInteger();
        BigInteger y = derReader.readBigInteger();

        // The values are read as p, q, g, y, but DSAPublicKeySpec takes y first.
        return new DSAPublicKeySpec(y, p, q, g);
    }

    protected DSAPrivateKeySpec parsePrivateKey( byte[] in, DSAPublicKeySpec publicKeySpec) throws IOException {
        DerReader derReader = new DerReader( new ByteArrayInputStream(in) );
        // Only x is read from this block; any further bytes are not examined.
        BigInteger x = derReader.readBigInteger();

        return new DSAPrivateKeySpec(x, publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
    }

    /**
     * Only a one-character input is XORed, with 'q'; longer inputs pass through unchanged to
     * xorDecode.
     */
    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) chars[0] ^= 'q';

        return chars;
    }

    /**
     * Position mod 5 picks the key from 107, 55, 87, 28 and 113. Example: index 4 uses 113.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
