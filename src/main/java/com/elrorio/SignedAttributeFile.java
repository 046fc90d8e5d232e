package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;
import com.elrorio.util.Cast;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

/**
 * Saves an AttributeMap as a properties file plus one extra entry holding a signature. write
 * stores String values as they are and Base64 of Java serialization for other types. It then signs
 * a byte form of the values taken in sorted key order, formats the signature with the
 * BinaryDataFormat, and stores it under keyName. read loads the properties, rebuilds the map
 * without keyName, rebuilds the same byte form and checks it against the stored signature. Because
 * both directions go through toBytes, they must produce the same bytes for the same map.
 */
public class SignedAttributeFile implements DataFile<AttributeMap> {

    private static final String defaultKeyName;
    /**
     * The PropertiesFile wrapped around the DataSource does all the reading and writing.
     */
    private final DataFile<Properties> propertiesFile;
    /**
     * This property holds the signature. An attribute with the same key is overwritten on write
     * and skipped on read.
     */
    private final String keyName;
    private final Signer signer;
    private final BinaryDataFormat format;
    private static final String[] strings;

    static {
        // Six constants are resolved once into an array. toString uses slots 0 to 3, slot 4 is
        // passed to StringTools.encode, and slot 5 is the verification failure message.
        String[] values = new String[6];
        defaultKeyName = decode(prepare(""));
        values[0] = decode(prepare(""));
        values[1] = decode(prepare(""));
        values[2] = decode(prepare(""));
        values[3] = decode(prepare(""));
        values[4] = decode(prepare(""));
        values[5] = decode(prepare(""));
        strings = values;
    }

    public SignedAttributeFile(DataSource source, String keyName, Signer signer, BinaryDataFormat format) {
        Assert.notNull(source);
        propertiesFile = new PropertiesFile(source);
        // All four arguments must be non-null; keyName is not checked for being empty.
        Assert.notNull(keyName);
        this.keyName = keyName;
        Assert.notNull(signer);
        this.signer = signer;
        Assert.notNull(format);
        this.format = format;
    }

    public SignedAttributeFile(DataSource source, Signer signer) {
        // Uses the default signature key name and a HexFormat built from a constant.
        this(source, defaultKeyName, signer, new HexFormat(""));
    }

    public SignedAttributeFile(DataSource source, PublicKey publicKey, PrivateKey privateKey){
        // KeyPairSigner picks the signature algorithm from the public key's algorithm.
        this(source, new KeyPairSigner(publicKey, privateKey));
    }

    public boolean writeAllowed() {
        return propertiesFile.writeAllowed();
    }

    public boolean readAllowed() {
        return propertiesFile.readAllowed();
    }

    public void write(AttributeMap attributeMap) throws IOException {
        // The properties are built first and the signature is added last, so the signature entry
        // is not part of the signed data.
        Properties ps = toProperties(attributeMap);
        byte[] data = toBytes(attributeMap);
        String signature = format.format(signer.sign(data));
        ps.setProperty(keyName, signature);
        propertiesFile.write(ps);
    }

    public AttributeMap read() throws IOException {
        // An IOException from loading is thrown as it is. Only RuntimeExceptions from rebuilding
        // or checking the map are wrapped in WrappedException.
        Properties ps = propertiesFile.read();
        try {
            AttributeMap attributeMap = fromProperties(ps);
            verifySignature(toBytes(attributeMap), ps.getProperty(keyName));
            return attributeMap;
        } catch (RuntimeException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(strings[2]);
        sb.append(propertiesFile);
        sb.append(strings[3]);
        sb.append(keyName);
        sb.append('\'');
        sb.append(strings[0]);
        sb.append(signer);
        sb.append(strings[1]);
        sb.append(format);
        sb.append('}');
        return sb.toString();
    }

    private Properties toProperties(AttributeMap map) throws IOException {
        // The static flag is read once per call. When it is true, only the first key in sorted
        // order becomes a property.
        boolean stopAfterFirst = AttributeMap.stopAfterFirst;
        Properties ps = new Properties();
        for (String key : map.keys()) {
            String value = encodeValue((Serializable) map.get(key));
            ps.setProperty(key, value);
            if(stopAfterFirst){
                break;
            }
        }
        return ps;
    }

    private AttributeMap fromProperties(Properties ps) {
        boolean stopAfterFirst = AttributeMap.stopAfterFirst;
        AttributeMap map = new AttributeMap();
        // The iteration order of Properties keys is not defined, so with stopAfterFirst the entry
        // that is kept is not tied to sorted order.
        for (Object keyO : ps.keySet()) {
            String key = (String)keyO;
            // The signature entry is left out so it is never decoded as an attribute.
            if (!keyName.equals(key)) {
                Serializable value = decodeValue(ps.getProperty(key));
                map.put(key, value);
            }
            if(stopAfterFirst){
                break;
            }
        }
        return map;
    }

    /**
     * A String is stored as it is. Any other value, for example an Integer, is serialized and then
     * Base64-encoded.
     */
    private String encodeValue(Serializable value) throws IOException {
        return Cast.instance(value, String.class)
                ? (String)value
                : Base64Format.formatData(serialize(value));
    }

    /**
     * First tries Base64 decoding plus deserialization. Any failure returns the raw text, which is
     * how stored plain strings come back.
     */
    private Serializable decodeValue(String value) {
        try {
            return deserialize(Base64Format.parseData(value));
        } catch (Exception e) {
            return value;
        }
    }

    private byte[] serialize(Serializable value) throws IOException {
        MemorySource source = new MemorySource();
        ObjectOutputStream os = new ObjectOutputStream(source.getOutputStream());
        // close flushes the object stream into the MemorySource, so getBuffer must come after it.
        // The stream header is part of the returned bytes.
        os.writeObject(value);
        os.close();
        return source.getBuffer();
    }

    private Serializable deserialize(byte[] data) throws Exception {
        MemorySource source = new MemorySource(data);
        // Exceptions thrown while reading, such as a missing class, reach decodeValue's catch.
        ObjectInputStream is = new ObjectInputStream(source.getInputStream());
        Object object = is.readObject();
        return (Serializable)Cast.cast(object);
    }

    /**
     * Joins each value's toString in sorted key order, with no keys or separators: {b:"2", a:"1"}
     * gives "12". A value that is deserialized after being read must therefore produce the same
     * toString as the original for the check to pass.
     */
    private byte[] toBytes(AttributeMap map) {
        boolean stopAfterFirst = AttributeMap.stopAfterFirst;
        StringBuffer sb = new StringBuffer();
        for (String key : map.keys()) {
            // The Object cast fixes the generic return type so that append(Object) is used, and
            // with it the value's toString.
            sb.append((Object) map.get(key));
            if(stopAfterFirst){
                break;
            }
        }
        return StringTools.encode(sb.toString(), strings[4]);
    }

    private void verifySignature(byte[] signed, String signature) throws VerificationException2 {
        // The stored text is turned back into bytes with the same format that write used. A false
        // result from the signer becomes VerificationException2.
        byte[] signatureData = format.parse(signature);
        if (!signer.verify(signed, signatureData)) {
            throw new VerificationException2(strings[5]);
        }
    }

    /**
     * A one-character input is XORed with this class's mask; longer or empty input is returned
     * unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static String decode(char[] chars) {
        // The key follows the index modulo 5, for example index 5 wraps to key 83. The result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
