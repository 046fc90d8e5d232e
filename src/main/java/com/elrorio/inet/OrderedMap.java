/*
 * Maps String keys to non-null values and keeps the key order in a list next to a HashMap. put
 * appends a new key at the end and leaves a replaced key where it is, and remove drops a key from
 * both structures. setKeys swaps in an order given by the caller. getKeyArray follows the list
 * order, while values() follows the HashMap's own order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedMap {

    private final Map map;
    private final List keys;

    /**
     * Message used by the assertion in setKeys.
     */
    private static final String message = decodeString(decodeChars(""));

    public OrderedMap() {
        map = new HashMap();
        keys = new ArrayList();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
        keys.clear();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(final String key) {
        return map.containsKey(key);
    }

    public boolean containsValue(final Object value) {
        return map.containsValue(value);
    }

    public String[] getKeyArray() {
        // A new array is built on each call, so changing it does not affect the stored order.
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /**
     * Each given key must already be in the map, and all are checked before the list changes, so a
     * failed assertion leaves the old order in place. Keys that are in the map but not given drop
     * out of the order, and a key given twice is listed twice.
     */
    public void setKeys(final String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            Assert.isTrue(map.containsKey(strings[i]), message);
        }
        keys.clear();
        keys.addAll(Arrays.asList(strings));
    }

    public Collection values() {
        return map.values();
    }

    public Object get(final String key) {
        return map.get(key);
    }

    /**
     * Null keys and values are rejected, so when the map is filled only through put, a null from
     * get means the key is absent.
     */
    public Object put(final String key, final Object value) {
        Assert.notNull(key);
        Assert.notNull(value);

        // Re-putting an existing key replaces its value without moving it; for example, put a, put
        // b, put a gives the order a, b.
        if (!keys.contains(key)) {
            keys.add(key);
        }
        return map.put(key, value);
    }

    public Object remove(final String key) {
        // List.remove(Object) removes the first equal entry, and an absent key leaves both
        // structures unchanged.
        keys.remove(key);
        return map.remove(key);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
