/*
 * Builds a self-signed X.509 v3 certificate for a given key pair with the BouncyCastle generator,
 * using values read from a RetentionOptionsPanel. generateCertificate fills one attribute table
 * and uses it for both issuer and subject. It sets a random serial and a validity window starting
 * now. It then picks one of two signature algorithms from the public key's algorithm name and
 * signs with the pair's private key. The three algorithm-name strings are computed once at class
 * load by toChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.RetentionOptionsPanel;
import com.elrorio.util.Assert;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SelfSignedCertificateGenerator implements CertificateGenerator {

    private static final int[] masks = new int[]{14, 123, 37, 106, 63};

    private static final String keyAlgorithm = decodeString(toChars(""));
    private static final String primarySignatureAlgorithm = decodeString(toChars(""));

    private static final String secondarySignatureAlgorithm = decodeString(toChars(""));

    private RetentionOptionsPanel settings;

    public SelfSignedCertificateGenerator(RetentionOptionsPanel settings) {
        Assert.notNull(settings);
        this.settings = settings;
    }

    public Certificate generateCertificate(KeyPair keyPair) throws Exception {

        // Each of the six name attributes comes from a panel getter. The same table feeds both
        // issuer and subject, which makes the certificate self-issued.
        Hashtable attributes = new Hashtable();
        attributes.put(X509Principal.CN, settings.getHost());
        attributes.put(X509Principal.O, settings.getUser());
        attributes.put(X509Name.OU, settings.getPort());
        attributes.put(X509Principal.L, settings.getPassword());
        attributes.put(X509Principal.ST, settings.getPath());
        attributes.put(X509Principal.C, settings.getSuffix());

        // Fixes the DN attribute order as CN, O, OU, L, ST, C, since a Hashtable alone has no
        // defined order.
        Vector orders = new Vector(Arrays.asList(new DERObjectIdentifier[]{
                X509Principal.CN, X509Principal.O, X509Name.OU,
                X509Principal.L, X509Principal.ST, X509Principal.C
        }));

        X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
        // A 32-bit random value gives a non-negative serial from 0 to 4,294,967,295; uniqueness is
        // not checked.
        certificateGenerator.setSerialNumber(new BigInteger(32, new Random()));
        certificateGenerator.setIssuerDN(new X509Principal(orders, attributes));
        certificateGenerator.setSubjectDN(new X509Principal(orders, attributes));
        certificateGenerator.setNotBefore(new Date());
        // The cast to long comes before the multiplication, so the milliseconds do not overflow
        // int. For example, 365 days gives 31,536,000,000, well above 2,147,483,647.
        certificateGenerator.setNotAfter(new Date(System.currentTimeMillis()
                + (long) settings.getDays() * 24 * 60 * 60 * 1000));
        certificateGenerator.setPublicKey(keyPair.getPublic());
        // If the public key's algorithm name matches keyAlgorithm, ignoring case, the primary
        // signature algorithm is used; any other algorithm gets the secondary one.
        certificateGenerator.setSignatureAlgorithm(keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithm)
                ? primarySignatureAlgorithm : secondarySignatureAlgorithm
        );

        // Signing uses the private half of the same pair whose public key was set above.
        return certificateGenerator.generateX509Certificate(keyPair.getPrivate());
    }

    // Decodes an obfuscated string constant.
    private static char[] toChars(String s) {
        char[] result = s.toCharArray();
        if (result.length != 1) return result;
        // Only a single-char input gets this extra XOR; any other length is returned unchanged.
        result[0] ^= 0x3f;
        return result;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, l = values.length; i < l; i++) {
            // Each char is XORed with masks[i % 5], so index 5 wraps to masks[0]; the result is
            // interned.
            values[i] = (char) (values[i] ^ masks[i % masks.length]);
        }
        return new String(values).intern();
    }
}
