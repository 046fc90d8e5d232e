package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.keystore.files.KeyStoreCertificateChainFile;
import com.elrorio.util.keystore.files.KeyStoreCertificateFile;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.KeyStoreKeyPairFile;
import com.elrorio.util.keystore.files.PEMCertificateChainFile;
import com.elrorio.util.keystore.files.PEMCertificateFile;
import com.elrorio.util.keystore.files.PEMPublicKeyFile;
import com.elrorio.util.keystore.files.PKCS8KeyPairFile;
import com.elrorio.util.keystore.files.RawCertificateChainFile;
import com.elrorio.util.keystore.files.RawCertificateFile;
import com.elrorio.util.keystore.files.RawPublicKeyFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Root object for creating data source file implementations that will use java crypto utilities to read/write data from/to files
 */
public class JCE {

    /**
     * Converts file to KeyStore instance. KeyStore will be loaded using given password
     *
     * @param source keystore file
     * @param password keystore password
     * @return source converted to KeyStore;
     */
    public static DataSourceFile<KeyStore> keyStoreFile(DataSource source, String password) {
        return new KeyStoreFile(source, password, new JCEKeyStoreReader(strings[4], null), new JCEKeyStoreReader(strings[5], strings[3]));
    }

    /**
     * Converts file to Certificate instance. It converts file to KeyStore and gets certificate associated with
     * given alias
     *
     * @param source keystore file
     * @param password keystore password
     * @param alias one value from KeyStore.aliases()
     * @return associated with alias certificate instance
     * @see #keyStoreFile(DataSource, String)
     */
    public static DataSourceFile<Certificate> keyStoreCertificateFile(DataSource source, String password, String alias) {
        return new KeyStoreCertificateFile(keyStoreFile(source, password), alias);
    }

    /**
     * Converts PEM encoded certificate to java.security.Certificate
     *
     * @param source pem encoded certificate file
     * @return Certificate instance
     */
    public static DataSourceFile<Certificate> pemCertificateFile(DataSource source) {
        return new PEMCertificateFile(source, new JCECertificateReader(strings[0], null));
    }

    /**
     * Converts raw certificate to java.security.Certificate
     *
     * @param source certificate file
     * @return Certificate instance
     */
    public static DataSourceFile<Certificate> rawCertificateFile(DataSource source) {
        return new RawCertificateFile(source, new JCECertificateReader(strings[0], null));
    }

    /**
     * Converts KeyStore entry to Certificate chain. It converts file to KeyStore and reads certificates associated
     * with alias
     *
     * @param source keystore file
     * @param password keystore password
     * @param alias one value from KeyStore.aliases()
     * @return associated with alias certificate chain
     * @see #keyStoreFile(DataSource, String)
     */
    public static DataSourceFile<Certificate[]> keyStoreCertificateChainFile(DataSource source, String password, String alias) {
        return new KeyStoreCertificateChainFile(keyStoreFile(source, password), alias);
    }

    /**
     * Converts PEM encoded file to Certificate chain
     *
     * @param source PEM encoded file with multiple certificates inside
     * @return all certificates from file as Certificate[]
     */
    public static DataSourceFile<Certificate[]> pemCertificateChainFile(DataSource source) {
        return new PEMCertificateChainFile(source, new JCECertificateChainReader(strings[0], null));
    }

    /**
     * Converts raw encoded file to Certificate chain
     *
     * @param source raw encoded file with multiple certificates inside
     * @return all certificates from file as Certificate[]
     */
    public static DataSourceFile<Certificate[]> rawCertificateChainFile(DataSource source) {
        return new RawCertificateChainFile(source, new JCECertificateChainReader(strings[0], null));
    }

    /**
     * Converts PEM encoded file to PublicKey
     *
     * @param source PEM encoded public key file
     * @return PublicKey java.security.PublicKey
     */
    public static DataSourceFile<PublicKey> pemPublicKeyFile(DataSource source) {
        return new PEMPublicKeyFile(source, new JCEPublicKeyReader(strings[2], null), new JCEPublicKeyReader(strings[1], null));
    }

    /**
     * Converts raw encoded file to PublicKey
     *
     * @param source raw encoded file
     * @return PublicKey java.security.PublicKey
     */
    public static DataSourceFile<PublicKey> rawPublicKeyFile(DataSource source) {
        return new RawPublicKeyFile(source, new JCEPublicKeyReader(strings[2], null), new JCEPublicKeyReader(strings[1], null));
    }

    /**
     * Converts SSH RSA encoded public key file to RSA public key instance
     *
     * @param source file
     * @return File, which can convert ssh formatted key to java.security.PublicKey
     */
    public static DataSourceFile<PublicKey> sshRSAPublicKeyFile(DataSource source) {
        return new SshRSAPublicKeyFile(source, null);
    }

    /**
     * Converts SSH DSA encoded public key file to DSA public key instance
     *
     * @return SSH PublicKey data which can convert public key stored in ssh dsa format to DSA Public key
     *
     * @param source ssh public key file
     */
    public static DataSourceFile<PublicKey> sshDSAPublicKeyFile(DataSource source) {
        return new SshDSAPublicKeyFile(source, null);
    }

    /**
     * PKCS#8 formatted keypair file
     *
     * @param source pkcs#8 formatted file
     * @return file to KeyPair DataSourceFile
     */
    public static DataSourceFile<KeyPair> pkcs8File(DataSource source) {
        return new PKCS8KeyPairFile(source, new RSAKeyPairReader(null), new DSAKeyPairReader(null));
    }

    /**
     * Reads Key-pair stored on given alias. The KeyStore file is obtained using
     * {@link com.elrorio.util.keystore.files.jce.JCE#keyStoreFile(DataSource, String)} method
     *
     * @param source keystore file
     * @param password keystore password
     * @param alias one value from KeyStore.aliases()
     * @param keyPassword key read password
     * @return DataSourceFile representing key pair on given alias
     */
    public static DataSourceFile<KeyPair> keyStoreKeyPairFile(DataSource source, String password, String alias, String keyPassword) {
        return new KeyStoreKeyPairFile(keyStoreFile(source, password), alias, keyPassword);
    }

    private JCE() {
    }

    private static final String[] strings = new String[] {
            /* [  0] */ decode(decodeChars("")),
            /* [  1] */ decode(decodeChars("")),
            /* [  2] */ decode(decodeChars("")),
            /* [  3] */ decode(decodeChars("")),
            /* [  4] */ decode(decodeChars("")),
            /* [  5] */ decode(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 119);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0 ? 101 : i % 5 == 1 ? 64 : i % 5 == 2 ? 113 : i % 5 == 3 ? 70 : 119)));
        }
        return new String(chars).intern();
    }

}
