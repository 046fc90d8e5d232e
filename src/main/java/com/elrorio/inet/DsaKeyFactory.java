/*
 * Builds a DSA key pair spec from the two byte blobs held by a KeyContainer. Each blob is read
 * with DataReader3 as a format-name string followed by big integers. The public blob supplies p,
 * q, g and y, and the private blob supplies x. The private parse reuses the domain parameters of
 * the public spec, so the public blob has to be parsed first.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public final class DsaKeyFactory extends KeyFileParser {
    private static final String keyType;
    private static final String formatName;
    private static final String text = xorDecode(xorChars(""));

    static {
        keyType = xorDecode(xorChars(""));
        formatName = xorDecode(xorChars(""));
    }

    @Override
    protected String getKeyType() {
        return keyType;
    }

    @Override
    protected KeyPairSpec createKeyContainer(KeyContainer keyContainer) throws IOException {
        // Order matters here, because parsePrivateKey takes p, q and g from pubSpec.
        DSAPublicKeySpec pubSpec = parseKeyFile(keyContainer.getPublicKeyBytes());
        DSAPrivateKeySpec privSpec = parsePrivateKey(keyContainer.getPrivateKeyBytes(), pubSpec);
        return new KeyPairSpec(keyType, pubSpec, privSpec);
    }

    private DSAPublicKeySpec parseKeyFile(byte[] keyBytes) throws IOException {
        DataReader3 reader = new DataReader3(new ByteArrayInputStream(keyBytes));
        String id = reader.readString();
        // The leading string must equal formatName, ignoring case, or the Assert check fails
        // before any number is read.
        Assert.isTrue(formatName.equalsIgnoreCase(id), text);
        BigInteger p = reader.readBigInteger();
        BigInteger q = reader.readBigInteger();
        BigInteger g = reader.readBigInteger();
        BigInteger y = reader.readBigInteger();
        // The JCE constructor takes y first and then p, q and g, which differs from the order in
        // the blob.
        return new DSAPublicKeySpec(y, p, q, g);
    }

    private DSAPrivateKeySpec parsePrivateKey(byte[] keyBytes, DSAPublicKeySpec pubSpec) throws IOException {
        DataReader3 reader = new DataReader3(new ByteArrayInputStream(keyBytes));
        String id = reader.readString();
        Assert.isTrue(formatName.equalsIgnoreCase(id), text);
        // The private blob repeats the domain parameters. They are read only to move past them to
        // x, and the returned spec takes them from pubSpec instead.
        reader.readBigInteger(); // p
        reader.readBigInteger(); // q
        reader.readBigInteger(); // g
        BigInteger x = reader.readBigInteger();
        return new DSAPrivateKeySpec(x, pubSpec.getP(), pubSpec.getQ(), pubSpec.getG());
    }

    private static char[] xorChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 72;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = '\022';
                    break;
                case 1:
                    c = '8';
                    break;
                case 2:
                    c = '\r';
                    break;
                case 3:
                    c = '/';
                    break;
                default:
                    c = 'H';
                    break;
            }

            s[i] ^= c;
        }
        return new String(s).intern();
    }
}
