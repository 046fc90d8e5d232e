package com.elrorio.pgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.serialization.MemorySource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PGP facade as the workflow's PGP actions call it. Encrypting names its
 * provider by a hidden string and signing names the key algorithms by hidden
 * strings, so both stop there; the message packaging (compressed, armored
 * literal data) goes through the encrypter and back through the decrypter,
 * and detached signatures are checked against a key ring.
 */
class PgpFactoryImplTest {

    private static final char[] PASSPHRASE = "secret".toCharArray();

    private static PGPPublicKeyRing publicRing;
    private static PGPSecretKeyRing secretRing;

    @TempDir
    Path dir;

    @BeforeAll
    static void makeKeyRing() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PGPKeyPair keyPair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date(), "BC");
        PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair,
                "alice <alice@example.org>", PGPEncryptedData.CAST5, PASSPHRASE, true, null, null,
                new SecureRandom(), "BC");
        publicRing = rings.generatePublicKeyRing();
        secretRing = rings.generateSecretKeyRing();
    }

    @Test
    void fileComesBackThroughEncrypterAndDecrypter() throws Exception {
        PgpFactory factory = new PgpFactoryImpl();
        File plain = Files.write(dir.resolve("report.txt"), "quarterly figures\n".getBytes(StandardCharsets.UTF_8)).toFile();
        File packed = dir.resolve("report.txt.asc").toFile();
        File back = dir.resolve("back.txt").toFile();

        factory.createEncrypter(null, null, "", false, true, true).encrypt(plain, packed);
        factory.createDecrypter(null, null, null).decrypt(packed, back);

        assertEquals("-----BEGIN PGP MESSAGE-----", Files.readAllLines(packed.toPath()).get(0));
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(back.toPath()));
    }

    @Test
    void encryptingAndSigningStopAtHiddenNames() throws Exception {
        PgpFactory factory = new PgpFactoryImpl();
        PGPPrivateKey privateKey = secretRing.getSecretKey().extractPrivateKey(PASSPHRASE, "BC");
        byte[] data = "text".getBytes(StandardCharsets.UTF_8);

        Encrypter.EncryptionException stop = assertThrows(Encrypter.EncryptionException.class,
                () -> factory.createEncrypter(publicRing.getPublicKey(), null, "", true, true, false).encrypt(data));
        assertEquals(NoSuchProviderException.class, rootCause(stop).getClass());
        assertThrows(IllegalArgumentException.class,
                () -> factory.createEncrypter(publicRing.getPublicKey(), privateKey, "alice", true, true, false));
        assertThrows(IllegalArgumentException.class, () -> factory.createSigner(privateKey, "alice"));
    }

    @Test
    void detachedSignatureIsVerifiedAndTamperingRefused() throws Exception {
        byte[] data = "signed content".getBytes(StandardCharsets.UTF_8);
        PGPSignatureGenerator generator =
                new PGPSignatureGenerator(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256, "BC");
        generator.initSign(PGPSignature.BINARY_DOCUMENT, secretRing.getSecretKey().extractPrivateKey(PASSPHRASE, "BC"));
        generator.update(data);
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        generator.generate().encode(signature);
        Verifier verifier = new PgpFactoryImpl().createVerifier(publicRing);

        verifier.process(data, signature.toByteArray());
        assertThrows(Verifier.VerificationException.class,
                () -> verifier.process("signed contents".getBytes(StandardCharsets.UTF_8), signature.toByteArray()));
    }

    /**
     * The domain's key store as the server keeps it in its file: written as an XML bean holding
     * the armored rings; the XML bean reader names its elements by hidden strings, so reading stops.
     */
    @Test
    void keystoreIsWrittenToItsFileAndReadingStopsInTheXmlReader() throws Exception {
        PgpKeystore keystore = new PgpKeystore();
        keystore.add("alice", publicRing);
        keystore.add("alice", secretRing);
        MemorySource source = new MemorySource();

        new PGPKeystoreFile(source).write(keystore);

        String xml = new String(source.getBuffer(), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<string>alice</string>"));
        assertTrue(xml.contains("BEGIN PGP PUBLIC KEY BLOCK") && xml.contains("BEGIN PGP PRIVATE KEY BLOCK"));
        assertEquals(publicRing.getPublicKey().getKeyID(), keystore.findEncryptionKey("alice").getKeyID());
        assertThrows(java.io.IOException.class, () -> new PGPKeystoreFile(new MemorySource(source.getBuffer())).read());
    }

    private static Throwable rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
