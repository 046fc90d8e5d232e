/*
 * Holds an immutable key and value pair, used as the MLSD type fact. The four static instances
 * have an empty key, and because the class defines no equals, they are compared by identity
 * elsewhere.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

public final class NameValuePair {
    
    public static final NameValuePair fileType = new NameValuePair(fromXorChars(toXorChars("")));
    public static final NameValuePair currentDirType = new NameValuePair(fromXorChars(toXorChars("")));
    public static final NameValuePair parentDirType = new NameValuePair(fromXorChars(toXorChars("")));
    public static final NameValuePair directoryType = new NameValuePair(fromXorChars(toXorChars("")));
    
    private String key;
    private String value;
    
    /**
     * The key may be empty but not null. The value must pass Assert.isValidString.
     */
    public NameValuePair(final String key, final String value) {
        Assert.notNull(key);
        Assert.isValidString(value);
        this.key = key;
        this.value = value;
    }
    
    /**
     * Gives an empty key, so serialize writes only the value for these constants.
     */
    private NameValuePair(final String value) {
        this("", value);
    }
    
    public String getKey() {
        return key;
    }
    
    public String getValue() {
        return value;
    }
    
    private static char[] toXorChars(String key) {
        char[] array = key.toCharArray();
        if (array.length == 1) {
            array[0] ^= 'w';
        }
        return array;
    }
    
    /**
     * Changes the array in place, XORing each char with a key char chosen by index mod 5, and
     * returns the interned result.
     */
    private static String fromXorChars(char[] array) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            array[i] ^= i % 5 == 0 ? '\001'
                    : i % 5 == 1 ? '\027'
                    : i % 5 == 2 ? '6'
                    : i % 5 == 3 ? '\006' : 'w';
        }
        return new String(array).intern();
    }
    
}
