package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.HexFormat;
import com.elrorio.util.serialization.MemorySource;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import org.junit.jupiter.api.Test;

/**
 * SignedAttributeFile with KeyPairSigner, as the licence service and the licence writer make them.
 * The signer they make from a key takes its algorithm name from a hidden string, so it stops
 * there. A file given a signer turns its attributes into the signed bytes with a hidden charset
 * name, so writing stops before anything is signed or written, and reading before the signature
 * is checked.
 */
class SignedAttributeFileTest {

    @Test
    void signerAndSignedFileStopAtHiddenNames() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        assertThrows(IllegalArgumentException.class, () -> new KeyPairSigner(keys));

        KeyPairSigner signer = new KeyPairSigner("SHA256withRSA", keys.getPublic(), keys.getPrivate());
        AttributeMap map = new AttributeMap();
        map.put("owner", "alice");
        MemorySource source = new MemorySource();
        RuntimeException stop = assertThrows(RuntimeException.class,
                () -> new SignedAttributeFile(source, "signature", signer, new HexFormat()).write(map));
        assertEquals("com.elrorio.util.StringTools", stop.getStackTrace()[0].getClassName());
        assertEquals(0, source.getBuffer().length);
        assertThrows(WrappedException.class,
                () -> new SignedAttributeFile(new MemorySource("owner=alice\nsignature=00\n".getBytes()),
                        "signature", signer, new HexFormat()).read());
    }
}
