package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * This class uses the Bouncy Castle JCE library to generate an X.509v3 certificate for the specified key pair.
 */
public class BcCertificateGenerator {

    private static final String RSA_ALGORITHM = fromXorChars(toXorChars(""));
    private static final String RSA_SIGNATURE = fromXorChars(toXorChars(""));
    private static final String DSA_SIGNATURE = fromXorChars(toXorChars(""));

    private static final int DEFAULT_PERIOD = 365;  // days

    private String commonName;
    private String organization;
    private String organizationUnit;
    private String locality;
    private String state;
    private String country;

    private int periodDays;

    public BcCertificateGenerator() {
        setCommonName("");
        setOrganization("");
        setOrganizationUnit("");
        setLocality("");
        setState("");
        setCountry("");
        setPeriodDays(DEFAULT_PERIOD);
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setOrganizationUnit(String organizationUnit) {
        this.organizationUnit = organizationUnit;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPeriodDays(int periodDays) {
        this.periodDays = periodDays;
    }

    @SuppressWarnings({"unchecked"})
    public Certificate getCertificate(KeyPair keyPair) throws Exception {
        boolean enabled = Pkcs8FileFormat.enabled;
        Hashtable attributes = new Hashtable();
        attributes.put(X509Principal.CN, commonName);
        attributes.put(X509Principal.O, organization);
        attributes.put(X509Name.OU, organizationUnit);
        attributes.put(X509Principal.L, locality);
        attributes.put(X509Principal.ST, state);
        attributes.put(X509Principal.C, country);

        Vector attributeOrder = new Vector(
                Arrays.asList(X509Principal.CN, X509Principal.O, X509Name.OU, X509Principal.L, X509Principal.ST, X509Principal.C));

        X509V3CertificateGenerator v3CertificateGenerator = new X509V3CertificateGenerator();
        v3CertificateGenerator.setSerialNumber(new BigInteger(   32, new Random()));
        v3CertificateGenerator.setIssuerDN(   new X509Principal(attributeOrder, attributes));
        v3CertificateGenerator.setSubjectDN(  new X509Principal(attributeOrder, attributes));

        v3CertificateGenerator.setNotBefore(new Date());
        v3CertificateGenerator.setNotAfter( new Date( System.currentTimeMillis() + periodDays * 24L * 60 * 60 * 1000));

        v3CertificateGenerator.setPublicKey(keyPair.getPublic());
        v3CertificateGenerator.setSignatureAlgorithm(isRsaAlgorithm(keyPair) ? RSA_SIGNATURE : DSA_SIGNATURE);

        X509Certificate certificate = v3CertificateGenerator.generateX509Certificate(keyPair.getPrivate());
        if (enabled) {
            AbstractEvent.counter++;
        }
        return certificate;
    }

    private boolean isRsaAlgorithm(KeyPair keyPair) {
        return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(RSA_ALGORITHM);
    }

    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();
        if (xorChars.length == 1)
            xorChars[0] ^= 7;
        return xorChars;
    }
    private static String fromXorChars(char[] xorChars) {
        for (int i = 0, xorCharsLength = xorChars.length; i < xorCharsLength; i++) {
            xorChars[i] ^= (i%5==0) ? 0x72 : (i%5==1) ? 0x7F : (i%5==2) ? 0x11 : (i%5==3) ? 0x7A : 0x07;
        }
        return new String(xorChars).intern();
    }
}
