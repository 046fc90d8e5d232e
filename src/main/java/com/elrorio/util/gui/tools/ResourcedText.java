/*
 * Holds a Resources object and a key so the text can be looked up later, including after a locale
 * change. getValue and its argument overload both read through that Resources object. setLocale
 * changes the locale on that object, so every ResourcedText built on the same Resources instance
 * sees the change.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.Locale;

public class ResourcedText {

    private final Resources resources;
    private final String key;

    public ResourcedText(Resources resources, String key) {
        Assert.notNull(resources);
        this.resources = resources;

        Assert.notNull(key);
        this.key = key;
    }

    public ResourcedText(String resource, String key) {
        // Each call builds a new Resources, so texts created this way do not share a locale.
        this(new Resources(resource), key);
    }

    public String getValue() {
        return resources.getString(key);
    }

    public String getValue(Object[] arguments) {
        return resources.getString(key, arguments);
    }

    public void setLocale(Locale locale) {
        resources.setLocale(locale);
    }

    public String toString() {
        // Concatenates texts[1], the resources' string form, texts[0] and the key, and closes with
        // a single quote.
        return new StringBuilder().append(texts[ 1 ]).append(resources).append(texts[ 0 ]).append(key).append('\'').append("").toString();
    }

    private static final String[] texts;
    static {
        // Filled in a static block, which runs before any toString call can use it.
        texts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }

    private static char[] toXorChars(String s) {
        char[] cA = s.toCharArray();
        if (cA.length==1)
            cA[0] ^= '\f';
        return cA;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, then interns the resulting
     * string.
     */
    private static String xorDecode(char[] cA) {
        switch(5) { case 5:
        for (int i = 0, imax = cA.length; i < imax; i++) {
            switch(i % 5) {
                case 0: cA[i] ^= '4'; break;
                case 1: cA[i] ^= '!'; break;
                case 2: cA[i] ^= 'T'; break;
                case 3: cA[i] ^= 'C'; break;
                default: cA[i] ^= '\f';
            } } }
        return new String(cA).intern();
    }
}
