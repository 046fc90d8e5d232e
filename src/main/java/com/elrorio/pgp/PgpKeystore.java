package com.elrorio.pgp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * A domain's OpenPGP keys: public and secret key rings under their aliases.
 * As a bean it persists the rings as ASCII-armored text (the properties
 * publicKeyData and secretKeyData), so the XML bean files and messages carry it.
 */
public class PgpKeystore {

    private final Map<String, PGPPublicKeyRing> publicRings = new TreeMap<String, PGPPublicKeyRing>();
    private final Map<String, PGPSecretKeyRing> secretRings = new TreeMap<String, PGPSecretKeyRing>();

    public void add(String alias, PGPPublicKeyRing ring) {
        publicRings.put(alias, ring);
    }

    public void add(String alias, PGPSecretKeyRing ring) {
        secretRings.put(alias, ring);
    }

    /** @return the entries (alias, {@link PGPPublicKeyRing}) */
    public Iterator getPublicKeys() {
        return publicRings.entrySet().iterator();
    }

    /** @return the entries (alias, {@link PGPSecretKeyRing}) */
    public Iterator getSecretKeys() {
        return secretRings.entrySet().iterator();
    }

    public String[] getPublicAliases() {
        return publicRings.keySet().toArray(new String[0]);
    }

    public String[] getSecretAliases() {
        return secretRings.keySet().toArray(new String[0]);
    }

    public PGPPublicKeyRing findPublicKey(String alias) {
        return publicRings.get(alias);
    }

    public PGPSecretKeyRing findSecretKey(String alias) {
        return secretRings.get(alias);
    }

    /** @return the first encryption key of the public ring under the alias, null where there is none */
    public PGPPublicKey findEncryptionKey(String alias) {
        PGPPublicKeyRing ring = publicRings.get(alias);
        if (ring == null) {
            return null;
        }
        for (Iterator i = ring.getPublicKeys(); i.hasNext();) {
            PGPPublicKey key = (PGPPublicKey) i.next();
            if (key.isEncryptionKey()) {
                return key;
            }
        }
        return null;
    }

    public Map<String, String> getPublicKeyData() throws IOException {
        Map<String, String> data = new TreeMap<String, String>();
        for (Map.Entry<String, PGPPublicKeyRing> e : publicRings.entrySet()) {
            data.put(e.getKey(), armor(e.getValue().getEncoded()));
        }
        return data;
    }

    public void setPublicKeyData(Map<String, String> data) throws IOException {
        publicRings.clear();
        for (Map.Entry<String, String> e : data.entrySet()) {
            publicRings.put(e.getKey(), new PGPPublicKeyRing(dearmor(e.getValue())));
        }
    }

    public Map<String, String> getSecretKeyData() throws IOException {
        Map<String, String> data = new TreeMap<String, String>();
        for (Map.Entry<String, PGPSecretKeyRing> e : secretRings.entrySet()) {
            data.put(e.getKey(), armor(e.getValue().getEncoded()));
        }
        return data;
    }

    public void setSecretKeyData(Map<String, String> data) throws IOException, PGPException {
        secretRings.clear();
        for (Map.Entry<String, String> e : data.entrySet()) {
            secretRings.put(e.getKey(), new PGPSecretKeyRing(dearmor(e.getValue())));
        }
    }

    private static String armor(byte[] encoded) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ArmoredOutputStream armored = new ArmoredOutputStream(out);
        armored.write(encoded);
        armored.close();
        return out.toString("US-ASCII");
    }

    private static byte[] dearmor(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PGPUtil.getDecoderStream(new ByteArrayInputStream(text.getBytes("US-ASCII"))).transferTo(out);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "PgpKeystore{public=" + publicRings.keySet() + ", secret=" + secretRings.keySet() + '}';
    }
}
