package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import org.junit.jupiter.api.Test;

/**
 * RsaKeyGenerator's main: it makes a key pair, then encrypts a text with the public key and
 * decrypts it with the private key through TextCipher. The generator's arithmetic starts from
 * numbers written as hidden strings (new BigInteger("")), so no key pair is made; the cipher runs
 * as main would run it, with a key pair of the JDK's in the generator's text form (exponent,
 * separator, modulus).
 */
class RsaKeyGeneratorTest {

    @Test
    void keyPairStopsAtTheHiddenNumbersAndTheCipherTakesTheTextThereAndBack() throws Exception {
        NumberFormatException stop = assertThrows(NumberFormatException.class,
                () -> new RsaKeyGenerator(256).generateKeyPair());
        assertEquals("java.math.BigInteger", stop.getStackTrace()[0].getClassName());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair jdk = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) jdk.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey) jdk.getPrivate();
        RsaKeyPair keys = new RsaKeyPair(new RsaPrivateKey(priv.getPrivateExponent() + ":" + priv.getModulus()),
                new RsaPublicKey(pub.getPublicExponent() + ":" + pub.getModulus()));
        TextCipher cipher = new TextCipher();

        String encrypted = cipher.encrypt("\tHello, world!", keys.getPublicKey());

        assertNotEquals("\tHello, world!", encrypted);
        assertEquals("\tHello, world!", cipher.decrypt(encrypted, keys.getPrivateKey()));
    }
}
