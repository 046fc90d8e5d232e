package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stores string-keyed Serializable attributes in a map created by CollectionTools. put rejects
 * invalid keys and null values through Assert before storing. get casts to whatever type the
 * caller expects, and keys returns a sorted snapshot. equals and hashCode delegate to the
 * underlying map, so two instances with equal entries are equal.
 */
public class AttributeMap {

    protected final Map<String, Serializable> attributes;
    /**
     * SignedAttributeFile reads this shared static flag once per conversion; when it is true,
     * those loops stop after the first key they visit.
     */
    public static boolean stopAfterFirst;
    /**
     * Resolved once at class load by running a constant through prepare and then decode; only
     * toString reads it.
     */
    private static final String toStringPrefix = decode(prepare(""));

    public AttributeMap() {
        attributes = CollectionTools.newLinkedMap();
    }

    public AttributeMap(AttributeMap other) {
        this();
        // putAll copies entry references, so both maps share the same value objects afterwards.
        attributes.putAll(other.attributes);
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
     * assignment rather than here.
     */
    public <T extends Serializable> T get(String key) {
        return (T) attributes.get(key);
    }

    public <T extends Serializable> void put(String key, T attribute) {
        Assert.isValidString(key);
        Assert.notNull(attribute);
        attributes.put(key, attribute);
    }

    public void remove(String key) {
        attributes.remove(key);
    }

    /**
     * A new TreeSet gives keys in natural String order, for example "b","a" becomes "a","b".
     * Changing it does not touch the map.
     */
    public Set<String> keys() {
        return new TreeSet<String>(attributes.keySet());
    }

    public Map<String, Serializable> copy() {
        return CollectionTools.copyLinked(attributes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttributeMap that = (AttributeMap)o;

        return attributes.equals(that.attributes);
    }

    @Override
    public int hashCode() {
        return attributes.hashCode();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(toStringPrefix);
        // The map's own toString supplies the entries between the prefix and the closing brace.
        sb.append(attributes);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed mask; empty or longer inputs come
     * back as their plain char array.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static String decode(char[] chars) {
        // The key follows the index modulo 5: index 7 gives 7 % 5 = 2, so key 42. The resulting
        // String is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
