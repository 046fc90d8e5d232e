package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Data container for encrypted values
 */
public class EncryptedValue {

    /** Default cipher transformation */
    public static final String DEFAULT_NAME = decryptString(stringToChars(""));
    private static final String[] labels = {
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars(""))
    };

    private final String identifier;
    private final String transformation;
    private final Map properties;
    private final byte[] data;

    /**
     * Constructs new object.
     *
     * @param identifier encrypted value id
     * @param transformation data transformation
     * @param properties encrypted value properties
     * @param data encrypted value data
     */
    public EncryptedValue(String identifier,
                          String transformation,
                          Map properties,
                          byte[] data) {
        Assert.notNull(identifier);
        Assert.notNull(transformation);
        Assert.notNull(properties);
        Assert.notNull(data);

        this.identifier = identifier;
        this.transformation = transformation;
        this.properties = new HashMap(properties);
        this.data = (byte[]) data.clone();
    }

    /**
     * Returns encrypted value identifier.
     *
     * @return encrypted value identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns whether transformation is customized or not.
     *
     * @return whether transformation is customized or not
     */
    public boolean isCustomized() {
        return !transformation.equalsIgnoreCase(DEFAULT_NAME);
    }

    /**
     * Returns transformation name.
     *
     * @return transformation name
     */
    public String getTransformation() {
        return transformation;
    }

    /**
     * Returns value of the specified property.
     *
     * @param name name of the property
     * @return value of the specified property, or <code>null</code> if
     * no such property
     */
    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    /**
     * Returns iterator over property names.
     *
     * @return iterator over property names
     */
    public Iterator propertyNames() {
        return properties.keySet().iterator();
    }

    /**
     * Returns encrypted data.
     *
     * @return encrypted data
     */
    public byte[] getData() {
        return (byte[]) data.clone();
    }

    /**
     * Returns decrypted value.
     *
     * @param registry cipher registry
     * @param key key used to decrypt data
     * @return decrypted value
     * @throws com.elrorio.inet.KeyFormatException if error ocurred
     */
    public EncryptedValue encrypt(CipherRegistry registry, PassphraseKey key)
            throws KeyFormatException {
        Assert.notNull(registry);
        Assert.notNull(key);
        if (!isCustomized())
            return this;

        try {
            byte[] data = registry.createDecryptCipher(transformation, key).doFinal(this.data);
            return new EncryptedValue(identifier,
                    DEFAULT_NAME, properties, data);
        } catch (Exception e) {
            throw new KeyFormatException(e.getMessage());
        }
    }

    /**
     * Returns customized value.
     *
     * @param transformation transformation to be used
     * @param registry cipher registry
     * @param key key
     * @return customized value
     * @throws com.elrorio.inet.KeyFormatException if error occurred
     */
    public EncryptedValue encryptWith(String transformation,
                                      CipherRegistry registry,
                                      PassphraseKey key)
            throws KeyFormatException {
        Assert.isValidString(transformation);
        Assert.notNull(registry);
        Assert.notNull(key);

        try {
            byte[] data = registry.createEncryptCipher(transformation, key).doFinal(this.data);
            return new EncryptedValue(identifier, transformation, properties, data);
        } catch (Exception e) {
            throw new KeyFormatException(e.getMessage());
        }
    }

    /**
     * String representation of value.
     *
     * @return string representation of value
     */
    @Override
    public String toString() {
        return identifier + labels[1] + (isCustomized() ? labels[2] : labels[0]);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 53;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x1e;
                    break;
                case 1:
                    decrypted[i] ^= 0x7e;
                    break;
                case 2:
                    decrypted[i] ^= 0x7;
                    break;
                case 3:
                    decrypted[i] ^= 0x32;
                    break;
                default:
                    decrypted[i] ^= 0x35;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
