/*
 * Turns a CryptoKey's payload into an RSA public and private key spec pair under this class's
 * algorithm name. The payload is read as BER: first a tag and a length, then tagged integers. The
 * first integer is read and dropped, and the modulus, public exponent and private exponent follow
 * in that order. Both specs share the modulus, and anything after the private exponent is not
 * read.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyReader extends Config {

    private static final String algorithmName = decodeString(decodeChars(""));
            
    @Override
    protected String getAlgorithm() {
        return algorithmName;
    }
    
    @Override
    protected KeyPairSpec convertKey(CryptoKey key) throws IOException {
        int counter = Config.counter;
        BerReader reader = new BerReader(new ByteArrayInputStream((key.getPayload())));
        // These two reads consume the leading tag and length; neither value is checked.
        reader.readUnsignedByte();
        reader.readLength();
        // Every tag byte read in this method is discarded without a check, so a payload whose
        // integers come in another order is not rejected here and yields mismatched numbers.
        reader.readUnsignedByte();
        reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger modulus = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger publicExponent = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger privateExponent = reader.readBigInteger();        
        // The public spec pairs the modulus with the public exponent, and the private spec pairs
        // it with the private exponent.
        KeyPairSpec spec = new KeyPairSpec(algorithmName, 
                               new RSAPublicKeySpec(modulus, publicExponent), 
                               new RSAPrivateKeySpec(modulus, privateExponent));
        if (AbstractEvent.flag != 0) {
            counter++;
            Config.counter = counter;
        }
        return spec;
    }

    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= '[';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "T)QK[".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
