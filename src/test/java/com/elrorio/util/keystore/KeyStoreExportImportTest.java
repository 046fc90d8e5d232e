package com.elrorio.util.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreExportImportTest {

    private static final char[] PASSWORD = "secret".toCharArray();

    @TempDir
    File directory;

    /** Export then import of a key pair with its chain and of a certificate in one PKCS#12 store. */
    @Test
    void keyPairAndCertificateGoThroughJceKeyStore() throws Exception {
        File file = new File(directory, "keys.p12");
        JCEKeyPairFile exported = new JCEKeyPairFile("PKCS12", file, "server");
        exported.setPassword(PASSWORD);
        exported.setKeyPassword(PASSWORD);
        exported.setKeyPair(new KeyPairRecord(TestKeys.KEY_PAIR, new Certificate[]{TestKeys.CERTIFICATE}));

        JCECertificateFile certificateFile = new JCECertificateFile("PKCS12", file, "peer");
        certificateFile.setPassword(PASSWORD);
        certificateFile.setCertificate(new CertificateRecord(TestKeys.CERTIFICATE));

        JCEKeyPairFile imported = new JCEKeyPairFile("PKCS12", file, "server");
        imported.setPassword(PASSWORD);
        imported.setKeyPassword(PASSWORD);
        KeyPairRecord record = imported.getKeyPair();
        assertEquals(TestKeys.KEY_PAIR.getPrivate(), record.getPrivate());
        assertEquals(TestKeys.KEY_PAIR.getPublic(), record.getPublic());
        assertArrayEquals(new Certificate[]{TestKeys.CERTIFICATE}, record.getCertificates());

        JCECertificateChainFile chainFile = new JCECertificateChainFile("PKCS12", file, "server");
        chainFile.setPassword(PASSWORD);
        assertArrayEquals(new Certificate[]{TestKeys.CERTIFICATE}, chainFile.getCertificateChain());
        assertEquals(TestKeys.CERTIFICATE, certificateFile.getCertificate().getCertificate());

        imported.setKeyPassword("wrong".toCharArray());
        assertThrows(IOException.class, imported::getKeyPair);
        JCECertificateChainFile missing = new JCECertificateChainFile("PKCS12", file, "none");
        missing.setPassword(PASSWORD);
        assertThrows(IOException.class, missing::getCertificateChain);
    }

    /**
     * The client's exports write a certificate as PEM text (its armour lines are hidden strings, so
     * only the Base64 body stands) and a key pair as PKCS#8; the server writes its management key
     * store through {@link JCE#keyStoreFile} with its password, a hidden (empty) string. Importing
     * them back stops where the readers' certificate type, key algorithm and store type are hidden.
     */
    @Test
    void exportsAreWrittenInTheirFormatsAndImportsStopAtHiddenNames() throws Exception {
        File pem = new File(directory, "certificate.pem");
        PEMCertificateFile pemFile = new PEMCertificateFile(pem);
        pemFile.setCertificate(new CertificateRecord(TestKeys.CERTIFICATE));
        String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII);
        assertEquals(Base64.getEncoder().encodeToString(TestKeys.CERTIFICATE.getEncoded()), text.trim());
        assertThrows(IOException.class, pemFile::getCertificate);

        File pkcs8 = new File(directory, "key.pk8");
        PKCS8KeyPairFile pkcs8File = new PKCS8KeyPairFile(pkcs8);
        pkcs8File.setKeyPair(new KeyPairRecord(TestKeys.KEY_PAIR));
        assertArrayEquals(TestKeys.KEY_PAIR.getPrivate().getEncoded(), Files.readAllBytes(pkcs8.toPath()));
        assertThrows(IOException.class, pkcs8File::getKeyPair);

        File store = new File(directory, "store.p12");
        KeyStore keyStore = KeyStoreTools.create("PKCS12", "", null);
        keyStore.setCertificateEntry("peer", TestKeys.CERTIFICATE);
        JCE.keyStoreFile(new FileSource(store), "").write(keyStore);
        KeyStore written = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            written.load(in, new char[0]);
        }
        assertEquals(TestKeys.CERTIFICATE, written.getCertificate("peer"));
        assertThrows(IOException.class, () -> JCE.keyStoreFile(new FileSource(store), "").read());
    }

    @Test
    void pkcs7ChainIsImported() throws Exception {
        File file = new File(directory, "chain.p7b");
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Files.write(file.toPath(), factory.generateCertPath(Arrays.asList(TestKeys.CERTIFICATE)).getEncoded("PKCS7"));
        assertArrayEquals(new Certificate[]{TestKeys.CERTIFICATE}, new PKCS7CertifcateChainFile(file).getCertificateChain());

        Files.write(file.toPath(), TestKeys.CERTIFICATE.getPublicKey().getEncoded());
        assertThrows(IOException.class, () -> new PKCS7CertifcateChainFile(file).getCertificateChain());
    }

}
