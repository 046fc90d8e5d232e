package com.elrorio.pgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PGP facade as the workflow's encrypt and decrypt file actions call it, with the keys they find
 * in the domain's PGP key store under the aliases of their settings. Encrypting for a recipient
 * names its provider by a hidden string, and signing names the key algorithms by hidden strings,
 * so both stop there. An action given no key alias packages the file alone (compressed, armored
 * literal data), which the decrypt action given no key alias reads back.
 */
class PgpFactoryImplTest {

    private static final char[] PASSPHRASE = "secret".toCharArray();

    @TempDir
    Path dir;

    @Test
    void fileIsPackagedAndEncryptingOrSigningWithAKeyStopsAtHiddenNames() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PGPKeyPair keyPair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date(), "BC");
        PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair,
                "alice <alice@example.org>", PGPEncryptedData.CAST5, PASSPHRASE, true, null, null,
                new SecureRandom(), "BC");
        PgpKeystore keystore = new PgpKeystore();
        keystore.add("alice", rings.generatePublicKeyRing());
        PGPSecretKeyRing secretRing = rings.generateSecretKeyRing();
        keystore.add("alice", secretRing);
        PgpFactory factory = new PgpFactoryImpl();
        File plain = Files.write(dir.resolve("report.txt"), "quarterly figures\n".getBytes(StandardCharsets.UTF_8)).toFile();
        File packed = dir.resolve("report.txt.asc").toFile();
        File back = dir.resolve("back.txt").toFile();

        Encrypter.EncryptionException stop = assertThrows(Encrypter.EncryptionException.class, () -> factory
                .createEncrypter(keystore.findEncryptionKey("alice"), null, "", false, true, true).encrypt(plain, packed));
        Throwable cause = stop;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals(NoSuchProviderException.class, cause.getClass());
        PGPPrivateKey signingKey = keystore.findSecretKey("alice").getSecretKey().extractPrivateKey(PASSPHRASE, "BC");
        assertThrows(IllegalArgumentException.class,
                () -> factory.createEncrypter(null, signingKey, "alice", false, true, true));

        factory.createEncrypter(null, null, "", false, true, true).encrypt(plain, packed);
        factory.createDecrypter(null, new char[0], null).decrypt(packed, back);

        assertEquals("-----BEGIN PGP MESSAGE-----", Files.readAllLines(packed.toPath()).get(0));
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(back.toPath()));
    }
}
