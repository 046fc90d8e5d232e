package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyLoader
        extends PuttyKeyFileLoader {

    @Override
    protected KeyPairSpec buildKeyPair(CipherToken cipherToken)
            throws IOException {
        RSAPublicKeySpec keySpec = parseKeyFile(cipherToken.getKey());
        RSAPrivateKeySpec privateKeySpec = readPrivateKeySpec(cipherToken.getCipherData(), keySpec);
        return new KeyPairSpec(RSA_ALGORITHM, keySpec, privateKeySpec);
    }

    @Override
    protected String getKeyType() {
        return PRIVATE_KEY_HEADER;
    }

    private RSAPublicKeySpec parseKeyFile(byte[] keyData)
            throws IOException {
        DerReader reader = new DerReader(new ByteArrayInputStream(keyData));
        String keyType = reader.readString();
        Assert.isTrue(PRIVATE_KEY_HEADER.equalsIgnoreCase(keyType), stringKey);
        BigInteger e = reader.readBigInteger();
        BigInteger n = reader.readBigInteger();
        return new RSAPublicKeySpec(n, e);
    }

    private RSAPrivateKeySpec readPrivateKeySpec(byte[] cipherData, RSAPublicKeySpec keySpec)
            throws IOException {
        DerReader reader = new DerReader(new ByteArrayInputStream(cipherData));
        BigInteger d = reader.readBigInteger();
        BigInteger p = reader.readBigInteger();
        BigInteger q = reader.readBigInteger();
        // the fourth value is read and not used
        reader.readBigInteger();
        BigInteger p1 = p.subtract(BigInteger.ONE);
        BigInteger q1 = q.subtract(BigInteger.ONE);
        BigInteger d1 = d.mod(p1);
        BigInteger d2 = d.mod(q1);
        d1.toByteArray();
        d2.toByteArray();
        return new RSAPrivateKeySpec(keySpec.getModulus(), d);
    }

    private static final String RSA_ALGORITHM = unscramble(prepare(""));
    private static final String PRIVATE_KEY_HEADER = unscramble(prepare(""));

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x25);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x33 :
            i % 5 == 1 ? 0x10 :
            i % 5 == 2 ? 0x2f :
            i % 5 == 3 ? 0x64 : 0x25));
        }
        return new String(chars).intern();
    }
    private static final String stringKey = unscramble(prepare(""));
}
