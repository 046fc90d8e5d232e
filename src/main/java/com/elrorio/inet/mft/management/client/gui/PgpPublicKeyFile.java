/*
 * Reads and writes a public key as an ASCII-armored OpenPGP file using Bouncy Castle, serving as
 * both exporter and importer. setPublicKey writes a public key ring when a private key is set,
 * with the key as a general-purpose master key plus an encryption subkey under the user ID;
 * otherwise it writes a bare public key packet. getPublicKey decodes the file and returns the
 * first encryption-capable key across all rings. Both paths wrap any failure in an IOException
 * that carries only the original message. algorithmId maps Java algorithm names to OpenPGP
 * algorithm ids.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpPublicKeyFile implements PublicKeyExporter, PublicKeyImporter {

    /**
     * keyFile is kept non-null by its setter; userId and privateKey may be null, and a null
     * privateKey selects the bare-key output path.
     */
    protected File keyFile;
    protected String userId;
    protected PrivateKey privateKey;

    public PgpPublicKeyFile(File keyFile, String userId, PrivateKey privateKey) {
        setKeyFile(keyFile);
        setUserId(userId);
        setPrivateKey(privateKey);
    }

    public File getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(File keyFile) {
        Assert.notNull(keyFile);
        this.keyFile = keyFile;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Opening the FileOutputStream creates or truncates the file before any encoding starts. The
     * armored stream is closed before the file stream so that its footer is written while the file
     * is still open.
     */
    public void setPublicKey(PublicKeyRecord record) throws IOException {
        FileOutputStream out = new FileOutputStream(keyFile);
        ArmoredOutputStream aos = new ArmoredOutputStream(out);
        try {
            if (privateKey != null) {
                writeKeyRing(record, aos);
            } else {
                writePublicKey(record, aos);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(aos);
            IOTools.close(out);
        }
    }

    /**
     * PGPUtil.getDecoderStream accepts both armored and binary input. Rings are searched in
     * collection order and keys in ring order, and the first key whose isEncryptionKey is true
     * wins, with its creation time copied into the record. strings[0] is passed as the provider
     * name to getKey.
     */
    public PublicKeyRecord getPublicKey() throws IOException {
        InputStream decStream = PGPUtil.getDecoderStream(new FileInputStream(keyFile));
        try {
            PGPPublicKeyRingCollection pgpKeyRings = new PGPPublicKeyRingCollection(decStream);
            Iterator rings = pgpKeyRings.getKeyRings();
            while (rings.hasNext()) {
                PGPPublicKeyRing pkRing = (PGPPublicKeyRing) rings.next();
                Iterator keys = pkRing.getPublicKeys();
                while (keys.hasNext()) {
                    PGPPublicKey key = (PGPPublicKey) keys.next();
                    if (key.isEncryptionKey()) {
                        return new PublicKeyRecord(key.getKey(strings[0]), key.getCreationTime());
                    }
                }
            }
            // This exception is caught by the catch below and rewrapped with the same message.
            throw new IOException(strings[1]);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(decStream);
        }
    }

    /**
     * The record's public key and the stored private key form one KeyPair that is used for both
     * the master key (general id) and the subkey (encryption id), so both share the same key
     * material. The generator also needs the passphrase and a fresh SecureRandom, but only the
     * public ring is encoded to the stream.
     */
    private void writeKeyRing(PublicKeyRecord pkRecord, OutputStream os) throws Exception {
        KeyPair keyPair = new KeyPair(pkRecord.getKey(), privateKey);
        final PGPKeyPair key = new PGPKeyPair(algorithmId(pkRecord.getKey().getAlgorithm(), false),
                keyPair, pkRecord.getCreationDate(), strings[0]);
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
                19,
                key,
                userId,
                9,
                passphrase,
                true,
                null,
                null,
                new SecureRandom(), strings[0]);
        generator.addSubKey(new PGPKeyPair(algorithmId(pkRecord.getKey().getAlgorithm(), true),
                keyPair, pkRecord.getCreationDate(), strings[0]));
        generator.generatePublicKeyRing().encode(os);
    }

    /**
     * Writes a single public key packet with the encryption id and the record's creation date,
     * without a user ID or signatures.
     */
    private void writePublicKey(PublicKeyRecord pkRecord, OutputStream os) throws Exception {
        PGPPublicKey pgpKey = new PGPPublicKey(algorithmId(
                pkRecord.getKey().getAlgorithm(), true),
                pkRecord.getKey(), pkRecord.getCreationDate(),
                strings[0]);
        pgpKey.encode(os);
    }

    /**
     * Names are compared case-insensitively against strings[5], strings[2] and strings[4] in that
     * order. The first branch returns an RSA id, the encryption-only one when forEncryption is
     * true; the DSA branch ignores the flag. Any other name throws IllegalArgumentException with
     * strings[3] as a prefix.
     */
    private static int algorithmId(String alg, boolean forEncryption) {
        if (alg.equalsIgnoreCase(strings[5])) {
            return forEncryption ? PGPPublicKey.RSA_ENCRYPT : PGPPublicKey.RSA_GENERAL;
        } else if (alg.equalsIgnoreCase(strings[2])) {
            return PGPPublicKey.DSA;
        } else if (alg.equalsIgnoreCase(strings[4])) {
            return forEncryption ? PGPPublicKey.ELGAMAL_ENCRYPT : PGPPublicKey.ELGAMAL_GENERAL;
        } else {
            throw new IllegalArgumentException(strings[3] + alg);
        }
    }

    /**
     * Computed at class load; it does not depend on strings, so declaring it first is harmless.
     */
    private static final char[] passphrase = fromXorChars(toXorChars("")).toCharArray();

    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    /**
     * Only a one-char literal is changed, by XOR with 6.
     */
    private static char[] toXorChars(String literal) {
        char[] chars = literal.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    /**
     * XORs each char in place with 6, 60, 35, 86 or 6 by index mod 5, so remainders 0 and 4 share
     * a mask; the result is interned.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; l > i; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
