package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class JceFileFormat implements PrivateKeyFileFormat {

    private String type;
    private String provider;
    private char[] password;
    private String alias;
    private char[] keyPassword;
    private Certificate[] certificateChain;

    public static JceFileFormat PKCS12() {
        return new JceFileFormat(strings[6], strings[5], strings[1], new char[0]);
    }

    public static JceFileFormat JKS() {
        return new JceFileFormat(strings[0], null, strings[1], new char[0]);
    }

    public JceFileFormat(String type, String provider, String alias, char[] password) {
        setType(type);
        setProvider(provider);
        setPassword(password);
        setAlias(alias);
        setKeyPassword(new char[0]);
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    public synchronized void setKeyPassword(char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    public synchronized void setCertificateChain(Certificate... chain) {
        Assert.isTrue(chain.length > 0, strings[4]);
        this.certificateChain = chain;
    }

    public byte[] format(PrivateKey key) throws Exception {
        if (alias == null)
            throw new IOException(strings[2]);
        if (certificateChain == null)
            throw new IOException(strings[3]);

        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();

            KeyStore keyStore = KeyStoreTools.create(type, "", provider);
            keyStore.setKeyEntry(alias, key, keyPassword, certificateChain);

            keyStore.store(os, new String(password).toCharArray());
            os.flush();

            return os.toByteArray();

        } finally {
            IOTools.close(os);
        }
    }


    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };
    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();
        if (xorChars.length == 1)
            xorChars[0] ^= 66;
        return xorChars;
    }
    private static String fromXorChars(char[] xorChars) {
        for (int i = 0, xorCharsLength = xorChars.length; i < xorCharsLength; i++) {
            xorChars[i] ^= (i%5==0) ? 0x48 : (i%5==1) ? 0x67 : (i%5==2) ? 0x38 : (i%5==3) ? 0x7F : 0x42;
        }
        return new String(xorChars).intern();
    }
}
