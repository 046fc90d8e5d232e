package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.HexFormat;
import com.elrorio.util.serialization.MemorySource;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SignedAttributeFile with KeyPairSigner. The signer signs and checks with the
 * algorithm it is given; the file turns the attributes into the signed bytes
 * with a hidden charset name, so writing and reading stop there.
 */
class SignedAttributeFileTest {

    private static KeyPair keys;

    @BeforeAll
    static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @Test
    void signatureVerifiesAndTamperedDataIsRefused() {
        KeyPairSigner signer = new KeyPairSigner("SHA256withRSA", keys.getPublic(), keys.getPrivate());
        byte[] data = "name=server".getBytes(StandardCharsets.UTF_8);

        byte[] signature = signer.sign(data);

        assertTrue(signer.verify(data, signature));
        assertFalse(signer.verify("name=served".getBytes(StandardCharsets.UTF_8), signature));
    }

    @Test
    void signedWriteAndReadStopAtTheHiddenCharsetName() {
        KeyPairSigner signer = new KeyPairSigner("SHA256withRSA", keys.getPublic(), keys.getPrivate());
        AttributeMap map = new AttributeMap();
        map.put("owner", "alice");
        MemorySource source = new MemorySource();
        SignedAttributeFile file = new SignedAttributeFile(source, "signature", signer, new HexFormat());

        RuntimeException stop = assertThrows(RuntimeException.class, () -> file.write(map));
        assertEquals("com.elrorio.util.StringTools", stop.getStackTrace()[0].getClassName());
        assertEquals(0, source.getBuffer().length);
        assertThrows(WrappedException.class,
                () -> new SignedAttributeFile(new MemorySource("owner=alice\nsignature=00\n".getBytes()),
                        "signature", signer, new HexFormat()).read());
    }

    /** The signer chosen by the key's algorithm takes its algorithm name from a hidden string. */
    @Test
    void signerByKeyStopsAtTheHiddenAlgorithmName() {
        assertThrows(IllegalArgumentException.class, () -> new KeyPairSigner(keys));
    }
}
