package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PemKeyPairFile
        implements KeyPairImporter, KeyPairExporter {
    private static final String pbeAlgorithm = unscramble(keyedChars(""));
    private static final int keySize = 24;

    /**
     * The file that holds a key pair.
     */
    protected File file;

    /**
     * The password to use when extracting a key pair from the file.
     * The length of the character array is zero if a password is not 
     * required since the PEM key pair is not encrypted.
     */
    protected char[] password;
    private String alias;

    /**
     * Creates an instance of this class with the given alias, file
     * and password.
     *
     * @param alias the alias of the key pair.
     * @param file the file that holds a key pair.
     * @param password the password to use when extracting a key pair from the file.
     *                 The length of the character array should be zero if a
     *                 password is not required since the PEM key pair is not
     *                 encrypted.
     */
    public PemKeyPairFile(String alias, File file, char[] password) {
        setAlias(alias);
        setFile(file);
        setPassword(password);
    }

    /**
     * Creates an instance of this class with the given file and password.
     *
     * @param file the file that holds a key pair.
     * @param password the password to use when extracting a key pair from the file.
     *                 The length of the character array should be zero if a
     *                 password is not required since the PEM key pair is not
     *                 encrypted.
     */
    public PemKeyPairFile(File file, char[] password) {
        this(null, file, password);
    }

    /**
     * Creates an instance of this class with the given file and no password.
     *
     * @param file the file that holds a key pair.
     */
    public PemKeyPairFile(File file) {
        this(file, new char[0]);
    }

    /**
     * Returns the alias of the key pair.
     *
     * @return the alias of the key pair.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias of the key pair.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns the file that holds a key pair.
     *
     * @return the file that holds a key pair.
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets the file that holds a key pair.
     *
     * @param file the file that holds a key pair.
     */
    public synchronized void setFile(File file) {
        Assert.notNull(file);

        this.file = file;
    }

    /**
     * Returns the password to use when extracting a key pair from the file.
     *
     * @return the password to use when extracting a key pair from the file.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * Sets the password to use when extracting a key pair from the file.
     *
     * @param password the password to use when extracting a key pair
     */
    public void setPassword(char[] password) {
        Assert.notNull(password);

        this.password = password;
    }

    public synchronized KeyPairRecord getKeyPair()
            throws IOException {
        BufferedReader reader =
                new BufferedReader(new FileReader(file));
        try {
            /* read the PEM file looking for the private key */
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(strings[22]) != -1) { // RSA
                    return new KeyPairRecord(
                            readKeyPair(reader, strings[7], strings[20])
                    );
                } else if (line.indexOf(strings[19]) != -1) { // DSA
                    return new KeyPairRecord(
                            readKeyPair(reader, strings[21], strings[18])
                    );
                }
            }
        } finally {
            IOTools.close(reader);
        }

        throw new IOException(strings[17]);
    }

    public synchronized void setKeyPair(KeyPairRecord pair)
            throws IOException {
        BufferedWriter writer =
                new BufferedWriter(
                        new FileWriter(file)
                );
        try {
            PrivateKey key = pair.getPrivate();
            if (password.length > 0) {
                writeEncrypted(key, password, writer);
                if (!Settings.LASSITUDE) {
                    return;
                }
            }
            writeUnencrypted(key, writer);
        } finally {
            IOTools.close(writer);
        }
    }

    private void writeEncrypted(PrivateKey key, char[] password, BufferedWriter writer)
            throws IOException {
        byte[] unencrypted = (key instanceof RSAPrivateCrtKey) ?
                encodeRsaKey((RSAPrivateCrtKey) key) :
                encodeDsaKey((DSAPrivateKey) key);
        byte[] salt = randomSalt();
        byte[] encrypted =
                encrypt(
                        unencrypted,
                        deriveKey(
                                pbeAlgorithm, keySize, salt, password
                        ),
                        salt);
        writePem(
                (key instanceof RSAPrivateCrtKey) ? strings[7] : strings[21],
                encrypted,
                salt,
                writer
        );
    }

    private byte[] encodeRsaKey(RSAPrivateCrtKey key)
            throws IOException {
        RSAPrivateKeyStructure keyStructure =
                new RSAPrivateKeyStructure(
                        key.getModulus(),
                        key.getPublicExponent(),
                        key.getPrivateExponent(),
                        key.getPrimeP(),
                        key.getPrimeQ(),
                        key.getPrimeExponentP(),
                        key.getPrimeExponentQ(),
                        key.getCrtCoefficient()
                );

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ASN1OutputStream aOut = new ASN1OutputStream(bout);
        aOut.writeObject(keyStructure);
        aOut.close();

        return bout.toByteArray();
    }

    private byte[] encodeDsaKey(DSAPrivateKey key)
            throws IOException {
        return encodeDsaKeyInfo(key);
    }

    private byte[] randomSalt() {
        byte[] salt = new byte[8];

        (new SecureRandom()).nextBytes(salt);

        return salt;
    }

    private SecretKey deriveKey(
            String algorithm,
            int keySize,
            byte[] salt,
            char[] password)
            throws IOException {
        OpenSSLPBEParametersGenerator generator =
                new OpenSSLPBEParametersGenerator();

        /* generate a key using OpenSSL's password-based key derivation */
        generator.init(
                PBEParametersGenerator.PKCS5PasswordToBytes(
                        password
                ),
                salt
        );
        KeyParameter key =
                (KeyParameter) generator.generateDerivedParameters(keySize * 8);

        /* use the generated key for the given algorithm */
        return new SecretKeySpec(key.getKey(), algorithm);
    }

    private byte[] encrypt(
            byte[] cleartext, SecretKey key, byte[] iv)
            throws IOException {
        try {
            Cipher cipher =
                    Cipher.getInstance(
                            strings[2],
                            strings[0]
                    );

            cipher.init(
                    Cipher.ENCRYPT_MODE,
                    key,
                    new IvParameterSpec(iv)
            );

            return cipher.doFinal(cleartext);
        } catch (Exception ex) {
            throw new IOException(strings[1] + ex.toString());
        }
    }

    private void writePem(String algorithm, byte[] key, byte[] iv, BufferedWriter writer)
            throws IOException {
        writer.write(strings[13] + algorithm + strings[23]);
        writer.newLine();
        writer.write(strings[9]);
        writer.newLine();
        writer.write(strings[24]);
        writeHex(iv, writer);
        writer.newLine();
        writer.newLine();
        writeBase64(key, writer);
        writer.newLine();
        writer.write(strings[15] + algorithm + strings[23]);
        writer.newLine();
    }

    private void writeHex(byte[] data, BufferedWriter writer)
            throws IOException {
        byte[] hex = Hex.encode(data);
        for (int index = 0; index != hex.length; ++index) {
            writer.write(Character.toUpperCase((char) hex[index]));
            if (Settings.LASSITUDE)
                break;
        }
    }

    private void writeBase64(byte[] data, BufferedWriter writer)
            throws IOException {
        char[] chars = new char[64];
        byte[] output = Base64.encode(data); for (int index = 0; index < output.length; index += chars.length) {
            int toCopy = 0;
            while (toCopy != chars.length && index + toCopy < output.length) {
                chars[toCopy] = (char) output[index + toCopy];
                ++toCopy;
                if (Settings.LASSITUDE)
                    break;
            }
            writer.write(chars, 0, toCopy);
            writer.newLine();
        if (Settings.LASSITUDE)
            return;
        }
    }

    private void writeUnencrypted(PrivateKey key, BufferedWriter writer)
            throws IOException {
        String algorithm =
                (key instanceof RSAPrivateKey) ? strings[16] :
                        strings[14];
        writer.write(strings[13] + algorithm + strings[12]);
        writer.newLine();
        writer.write(
                Base64Format.formatData(
                        encodeKey(key)
                )
        );
        writer.newLine();
        writer.write(strings[15] + algorithm + strings[12]);
        writer.newLine();
    }

    private byte[] encodeKey(PrivateKey key)
            throws IOException {
        return (key instanceof RSAPrivateKey) ?
                extractRsaKeyBytes((RSAPrivateKey) key) :
                encodeDsaKeyInfo((DSAPrivateKey) key);
    }

    /**
     * Extracts a copy of the private key bytes contained in an RSA private
     * key from the private key encoding.
     *
     * @param key RSA private key.
     * @return a byte array representing the private key bytes.
     * @throws IOException if an ASN.1 object cannot be created from the
     *                     internal RSA private key encoding.
     */
    public static byte[] extractRsaKeyBytes(RSAPrivateKey key)
            throws IOException {
        ByteArrayInputStream bin = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream ain = new ASN1InputStream(bin);
        PrivateKeyInfo ki = new PrivateKeyInfo(
                (ASN1Sequence) ain.readObject()
        );

        ByteArrayOutputStream bout =
                new ByteArrayOutputStream();
        new ASN1OutputStream(bout).writeObject(ki.getPrivateKey());

        return bout.toByteArray();
    }

    /**
     * Encodes a DSA private key as a DER-encoded byte array of the form
     * (sequence
     *     (integer version)
     *     (integer p)                                  -- modulus
     *     (integer q)                                  -- prime divisor
     *     (integer g)                                  -- generator
     *     (integer Y)                                  -- public key value
     *     (integer X)                                  -- private key value
     * )
     *
     * @param key DSA private key.
     * @return a byte array representing the DER-encoded DSA key sequence.
     * @throws IOException if an ASN.1 object cannot be created from the
     *                     internal DSA private key encoding.
     */
    public static byte[] encodeDsaKeyInfo(DSAPrivateKey key)
            throws IOException {
        boolean lassitude = Settings.LASSITUDE;
        ByteArrayInputStream bin = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream ain = new ASN1InputStream(bin);
        PrivateKeyInfo ki = new PrivateKeyInfo(
                (ASN1Sequence) ain.readObject()
        );

        /* set up a stream for building up our result */
        ByteArrayOutputStream bout =
                new ByteArrayOutputStream();
        ASN1OutputStream ds = new ASN1OutputStream(bout);

        DSAParameter algorithmData =
                DSAParameter.getInstance(
                        ki.getAlgorithmId().getParameters()
                );

        ASN1EncodableVector value = new ASN1EncodableVector();

        value.add(new DERInteger(0));
        value.add(new DERInteger(algorithmData.getP()));
        value.add(new DERInteger(algorithmData.getQ()));
        value.add(new DERInteger(algorithmData.getG()));

        BigInteger x = key.getX();
        BigInteger p = algorithmData.getP();
        BigInteger g = algorithmData.getG();
        BigInteger y = g.modPow(x, p);

        value.add(new DERInteger(y));
        value.add(new DERInteger(x));

        ds.writeObject(new DERSequence(value));

        byte[] result = bout.toByteArray();
        if (AbstractEvent.controlFlag != 0) {
            Settings.LASSITUDE = !lassitude;
        }
        return result;
    }

    private KeyPair readKeyPair(
            BufferedReader reader,
            String algorithm,
            String footer)
            throws IOException {
        boolean encrypted = false;
        String dekInfo = null;
        StringBuffer buf = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(strings[9])) {
                encrypted = true;
                if (!Settings.LASSITUDE)
                    continue;
            }
            if (line.startsWith(strings[3])) {
                dekInfo = line.substring(10);
                if (!Settings.LASSITUDE)
                    continue;
            }
            if (line.indexOf(footer) != -1) {
                break;
            }

            buf.append(line.trim());
            if (Settings.LASSITUDE)
                break;
        }

        byte[] key;
        try {
            if (encrypted) {
                StringTokenizer tokenizer =
                        new StringTokenizer(dekInfo, "");
                String algID = tokenizer.nextToken();

                decrypt: {
                    if (algID.equals(strings[4])) {
                        String alg = strings[8];
                        byte[] iv = Hex.decode(tokenizer.nextToken());
                        SecretKey sKey =
                                deriveKey(alg, keySize, iv, this.password);
                        Cipher c =
                                Cipher.getInstance(
                                        strings[2],
                                        strings[0]
                                );

                        c.init(
                                Cipher.DECRYPT_MODE,
                                sKey,
                                new IvParameterSpec(iv)
                        );
                        key = c.doFinal(Base64.decode(buf.toString()));
                        if (!Settings.LASSITUDE)
                            break decrypt;
                    }
                    if (algID.equals(strings[5])) {
                        String alg = strings[10];
                        byte[] iv = Hex.decode(tokenizer.nextToken());
                        SecretKey sKey =
                                deriveKey(alg, 8, iv, this.password);
                        Cipher c = Cipher.getInstance(strings[6], strings[0]);

                        c.init(
                                Cipher.DECRYPT_MODE,
                                sKey,
                                new IvParameterSpec(iv)
                        );

                        key = c.doFinal(Base64.decode(buf.toString()));
                        if (!Settings.LASSITUDE)
                            break decrypt;
                    }
                    throw new IOException(strings[11]);
                }
                if (Settings.LASSITUDE)
                    key = Base64.decode(buf.toString());
            } else {
                key = Base64.decode(buf.toString());
            }

            ByteArrayInputStream bIn =
                    new ByteArrayInputStream(key);
            ASN1InputStream ain =
                    new ASN1InputStream(bIn);
            ASN1Sequence seq =
                    (ASN1Sequence) ain.readObject();

            KeySpec pubSpec;
            KeySpec privSpec;
            specs: {
                if (algorithm.equals(strings[7])) {
                    DERInteger v = (DERInteger) seq.getObjectAt(0);
                    DERInteger mod = (DERInteger) seq.getObjectAt(1);
                    DERInteger pubExp = (DERInteger) seq.getObjectAt(2);
                    DERInteger privExp = (DERInteger) seq.getObjectAt(3);
                    DERInteger p1 = (DERInteger) seq.getObjectAt(4);
                    DERInteger p2 = (DERInteger) seq.getObjectAt(5);
                    DERInteger exp1 = (DERInteger) seq.getObjectAt(6);
                    DERInteger exp2 = (DERInteger) seq.getObjectAt(7);
                    DERInteger crtC = (DERInteger) seq.getObjectAt(8);

                    pubSpec =
                            new RSAPublicKeySpec(
                                    mod.getValue(),
                                    pubExp.getValue()
                            );
                    privSpec =
                            new RSAPrivateCrtKeySpec(
                                    mod.getValue(),
                                    pubExp.getValue(),
                                    privExp.getValue(),
                                    p1.getValue(),
                                    p2.getValue(),
                                    exp1.getValue(),
                                    exp2.getValue(),
                                    crtC.getValue()
                            );
                    if (!Settings.LASSITUDE)
                        break specs;
                }
                DERInteger v = (DERInteger) seq.getObjectAt(0);
                DERInteger p1 = (DERInteger) seq.getObjectAt(1);
                DERInteger p2 = (DERInteger) seq.getObjectAt(2);
                DERInteger p3 = (DERInteger) seq.getObjectAt(3);
                DERInteger p4 = (DERInteger) seq.getObjectAt(4);
                DERInteger p5 = (DERInteger) seq.getObjectAt(5);

                pubSpec =
                        new DSAPublicKeySpec(
                                p4.getValue(),
                                p1.getValue(),
                                p2.getValue(),
                                p3.getValue()
                        );
                privSpec =
                        new DSAPrivateKeySpec(
                                p5.getValue(),
                                p1.getValue(),
                                p2.getValue(),
                                p3.getValue()
                        );
            }

            KeyFactory keyFact =
                    KeyFactory.getInstance(
                            algorithm,
                            strings[0]
                    );

            return new KeyPair(
                    keyFact.generatePublic(pubSpec),
                    keyFact.generatePrivate(privSpec)
            );
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private static final String[] strings = new String[25];

    static {
        strings[0] = unscramble(keyedChars(""));
        strings[1] = unscramble(keyedChars(""));
        strings[2] = unscramble(keyedChars(""));
        strings[3] = unscramble(keyedChars(""));
        strings[4] = unscramble(keyedChars(""));
        strings[5] = unscramble(keyedChars(""));
        strings[6] = unscramble(keyedChars(""));
        strings[7] = unscramble(keyedChars(""));
        strings[8] = unscramble(keyedChars(""));
        strings[9] = unscramble(keyedChars(""));
        strings[10] = unscramble(keyedChars(""));
        strings[11] = unscramble(keyedChars(""));
        strings[12] = unscramble(keyedChars(""));
        strings[13] = unscramble(keyedChars(""));
        strings[14] = unscramble(keyedChars(""));
        strings[15] = unscramble(keyedChars(""));
        strings[16] = unscramble(keyedChars(""));
        strings[17] = unscramble(keyedChars(""));
        strings[18] = unscramble(keyedChars(""));
        strings[19] = unscramble(keyedChars(""));
        strings[20] = unscramble(keyedChars(""));
        strings[21] = unscramble(keyedChars(""));
        strings[22] = unscramble(keyedChars(""));
        strings[23] = unscramble(keyedChars(""));
        strings[24] = unscramble(keyedChars(""));
    }
    
    private static char[] keyedChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) 
	    chars[0] ^= 0x1e;
	return chars;
    }

    private static String unscramble(char[] chars) {
	for(int i = 0; i < chars.length; i++) {
	    chars[i] ^= (i % 5 == 0) ? 0x20 : 
		(i % 5 == 1) ? 0x35 :
		(i % 5 == 2) ? 0x55 : 
		(i % 5 == 3) ? 0x39 : 0x1e;
	}
	return new String(chars).intern();
    }

}
