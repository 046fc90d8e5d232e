package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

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

public class PemFileFormat implements PrivateKeyFileFormat {

    private static final String ENCRYPTION_ALG = fromXorChars(toXorChars(""));
    private static final int DESEDE_KEY_LENGTH = 24;

    private final char[] password;

    public PemFileFormat(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public byte[] format(PrivateKey key) throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();

            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(baos)
            );

            if (password.length > 0) {
                writePrivateKey(key, password, out);
            if (Pkcs8FileFormat.enabled)
                writePrivateKey(key, out);
            }
            else writePrivateKey(key, out);

            out.flush();
            return baos.toByteArray();
        } finally {
            IOTools.close(baos);
        }

    }

    private void writePrivateKey(PrivateKey key, BufferedWriter out) throws IOException {

        String dataType = (key instanceof RSAPrivateKey) ?
                strings[4] : strings[6];

        out.write(strings[3] + dataType + strings[5]);
        out.newLine();

        byte[] keyData = getKeyData(key);

        out.write(Base64Format.formatData(keyData));
        out.newLine();

        out.write(strings[2] + dataType + strings[5]);
        out.newLine();
    }

    private void writePrivateKeyData(String keyType, byte[] data, byte[] iv,
                                                   BufferedWriter out) throws IOException {

        out.write(strings[3] + keyType + strings[10]);
        out.newLine();
        out.write(strings[11]);
        out.newLine();

        out.write(strings[12]);
        writeHexEncoded(iv, out);
        out.newLine();
        out.newLine();

        writeEncoded(data, out);
        out.newLine();

        out.write(strings[2] + keyType + strings[10]);
        out.newLine();
    }

    private void writeHexEncoded(byte[] bytes, BufferedWriter out) throws IOException {
        boolean     enablePkcs8 = Pkcs8FileFormat.enabled;
        int         i = 0;
        byte[]      hex = Hex.encode(bytes);

        while (i != hex.length) {

            out.write(Character.toUpperCase((char) hex[i]));

            i++;
            if (enablePkcs8)
                break;
        }
    }

    private void writeEncoded(byte[]  bytes, BufferedWriter out) throws IOException {
        boolean enablePkcs8 = Pkcs8FileFormat.enabled;
        char[]  buf = new char[64];
        byte[]  encoded = Base64.encode(bytes);

        for (int i = 0; i < encoded.length; i+=buf.length) {

            int index = 0;

            while (index != buf.length) {
                if ((i + index) >= encoded.length)
                    break;
                buf[index] = (char) encoded[i + index];
                index++;

                if (enablePkcs8)
                    break;
            }
            out.write(buf, 0, index);
            out.newLine();
            if (enablePkcs8)
                break;
        }
    }

    private void writePrivateKey(PrivateKey key, char[] password, BufferedWriter out) throws IOException {

        byte[] keyData = (key instanceof RSAPrivateCrtKey) ?
                createKeyBlob((RSAPrivateCrtKey) key) : createKeyBlob((DSAPrivateKey) key);

        byte[] iv = createSalt();
        SecretKey skey = createKey(ENCRYPTION_ALG, DESEDE_KEY_LENGTH,
                iv, password);

        byte[] data = encipherData(keyData, skey, iv);

        String dataType = (key instanceof RSAPrivateCrtKey) ?
                        strings[0] : strings[1];

        writePrivateKeyData(dataType, data, iv, out);
    }

    private byte[] createKeyBlob(DSAPrivateKey key) throws IOException {
        return createDSAKeyData(key);
    }
    private byte[] createKeyBlob(RSAPrivateCrtKey key) throws IOException {
        
        RSAPrivateKeyStructure keyStructure = new RSAPrivateKeyStructure(
                key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
                key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(),
                key.getPrimeExponentQ(), key.getCrtCoefficient()
        );

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream out = new ASN1OutputStream(baos);

        out.writeObject(keyStructure);
        out.close();

        return baos.toByteArray();
    }

    private byte[] createSalt() {
        byte[] salt = new byte[8];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(salt);

        return salt;
    }

    private SecretKey createKey(String algorithm, int keyLength, byte[] salt,
                                           char[] passphrase)
            throws IOException {


        OpenSSLPBEParametersGenerator generator = new OpenSSLPBEParametersGenerator();
        generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(passphrase),
                salt);

        KeyParameter kParam = (KeyParameter) generator.generateDerivedParameters(
                keyLength * 8);

        return new SecretKeySpec(kParam.getKey(), algorithm);
    }

    private byte[] encipherData(byte[] keyBlob, SecretKey skey, byte[] iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(strings[7],
                    strings[8]);
            cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
            byte[] buffer = cipher.doFinal(keyBlob);

            return buffer;

        } catch (Exception e) {
            throw new IOException(strings[9] + e.toString());
        }
    }

    private byte[] getKeyData(PrivateKey key) throws IOException {
        return (key instanceof RSAPrivateKey) ?
                createRSAKeyData((RSAPrivateKey) key) :
                createDSAKeyData((DSAPrivateKey) key);
    }

    public static  byte[]        createRSAKeyData(RSAPrivateKey key) throws IOException {
        ByteArrayInputStream    baIn = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream         asnIn = new ASN1InputStream(baIn);

        PrivateKeyInfo          privKeyInfo = new PrivateKeyInfo(
                (ASN1Sequence) asnIn.readObject()
        );

        ByteArrayOutputStream   baOut = new ByteArrayOutputStream();

        new ASN1OutputStream(baOut).writeObject(privKeyInfo.getPrivateKey());

        return baOut.toByteArray();
    }

    public static  byte[]      createDSAKeyData(DSAPrivateKey key) throws IOException {
        boolean                 enableFormat = Pkcs8FileFormat.enabled;
        ByteArrayInputStream    baIn = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream         asnIn = new ASN1InputStream(baIn);
        ByteArrayOutputStream   baOut = null;

        PrivateKeyInfo          privKeyInfo = new PrivateKeyInfo(
                (ASN1Sequence) asnIn.readObject()
        );

        // PrivateKeyInfo to DSAPrivateKey
        baOut = new ByteArrayOutputStream();

        ASN1OutputStream asnOut = new ASN1OutputStream(baOut);

        DSAParameter dsa = DSAParameter.getInstance(privKeyInfo.getAlgorithmId().getParameters());
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new DERInteger(0));
        v.add(new DERInteger(dsa.getP()));
        v.add(new DERInteger(dsa.getQ()));
        v.add(new DERInteger(dsa.getG()));

        BigInteger x = key.getX();
        BigInteger y = dsa.getG().modPow(x, dsa.getP());
        v.add(new DERInteger(y));
        v.add(new DERInteger(x));

        asnOut.writeObject(new DERSequence(v));

        byte[]      res = baOut.toByteArray();
        if (AbstractEvent.counter != 0) {
            enableFormat = !enableFormat;
            Pkcs8FileFormat.enabled = enableFormat;
        }
        return res;
    }

    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();
        if (xorChars.length == 1)
            xorChars[0] ^= 17;
        return xorChars;
    }
    private static String fromXorChars(char[] xorChars) {
        for (int i = 0, xorCharsLength = xorChars.length; i < xorCharsLength; i++) {
            xorChars[i] ^= (i%5==0) ? 0x32 : (i%5==1) ? 0x5B : (i%5==2) ? 0x54 : (i%5==3) ? 0x09 : 0x11;
        }
        return new String(xorChars).intern();
    }

    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };
}
