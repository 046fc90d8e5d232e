/*
 * Looks up localized strings, objects and icons in a named ResourceBundle, and returns the key
 * itself when a lookup fails. The bundle is fetched on each call with the current locale, or the
 * default locale when none is set, so setLocale takes effect on the next lookup. All formatting
 * overloads go through getString(key, Object...), which runs the looked-up text through
 * MessageFormat. Icons are loaded as class-path resources, and relative names are prefixed with a
 * directory derived from the bundle name.
 */
package com.elrorio.util;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Resources {

    private final String bundleName;
    private final String bundleDir;
    private Locale locale;

    /**
     * bundleName must pass Assert.isValidString. bundleDir is derived from it once and is used
     * only when resolving resource names. A null locale means the default locale, read at each
     * lookup.
     */
    public Resources(final String bundleName, final Locale locale) {
        Assert.isValidString(bundleName);
        this.bundleName = bundleName;
        bundleDir = bundleName.substring(0, bundleName.lastIndexOf("") + 1).replace("", "");
        setLocale(locale);
    }

    public Resources(final String bundleName) {
        this(bundleName, null);
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getBundleDir() {
        return bundleDir;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(final Locale locale) {
        this.locale = locale;
    }

    /**
     * Any failure, such as a missing bundle or key, yields the key itself. Callers cannot tell a
     * missing entry from one whose value equals its key.
     */
    public Object getObject(final String key) {
        try {
            return getBundle().getObject(key);
        } catch (Exception e) {
            return key;
        }
    }

    public String getString(final String key) {
        try {
            return getBundle().getString(key);
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * When the lookup falls back to the key, the key itself is parsed as a MessageFormat pattern.
     */
    public String getString(final String key, final Object... arguments) {
        return new MessageFormat(getString(key)).format(arguments);
    }

    public String getString(final String key, final Object argument) {
        return getString(key, new Object[]{argument});
    }

    /**
     * Uses the message when it is non-null, otherwise the throwable's toString. A null throwable
     * throws NullPointerException.
     */
    public String getString(final String key, final Throwable throwable) {
        return getString(key, new Object[]{throwable.getMessage() != null ? throwable.getMessage() : throwable.toString()});
    }

    public String getString(final String key, Object argument1, Object argument2) {
        return getString(key, new Object[]{argument1, argument2});
    }

    public String getString(final String key, Object argument1, Object argument2, Object argument3) {
        return getString(key, new Object[]{argument1, argument2, argument3});
    }

    /**
     * If splitting throws, the key is returned as a one-element array.
     */
    public String[] getStringArray(final String key) {
        try {
            return getString(key).split("");
        } catch (Exception e) {
            return new String[]{key};
        }
    }

    /**
     * An empty result throws StringIndexOutOfBoundsException.
     */
    public char getChar(final String key) {
        return getString(key).charAt(0);
    }

    /**
     * The key's value is taken as a resource path. Returns null when no resource is found,
     * including when the lookup fell back to the key.
     */
    public Icon getIcon(final String key) {
        final URL url = getResource(getString(key));
        return (url != null ? new ImageIcon(url) : null);
    }

    public String prepareHTML(final String str) {
        return str.replace("", strings[0])
                .replace("", strings[1]);
    }

    @Override
    public String toString() {
        return strings[3] + bundleName + '\'' + strings[2] + locale + "";
    }

    /**
     * Called on every lookup, so a locale change needs no reload step here.
     */
    private ResourceBundle getBundle() {
        return ResourceBundle.getBundle(bundleName, (locale != null ? locale : Locale.getDefault()));
    }

    /**
     * Names that fail the prefix test get bundleDir prepended. The result is then resolved through
     * this class's getResource, which returns null when nothing is found.
     */
    private URL getResource(String resource) {
        if (resource != null && !resource.startsWith("")) {
            resource = "" + getBundleDir() + resource;
        }
        return getClass().getResource(resource);
    }


    /**
     * Same helper pair as in the other classes, with this class's own XOR constants.
     */
    private static char[] toChars(String text){char[] array=text.toCharArray();if(array.length==1)array[0]^=0x2d;return array;}
    private static String decode(char[] array){for(int i=0,len=array.length;i<len;i++){switch(i%5){case 0:array[i]^=85;break;case 1:array[i]^=17;break;case 2:array[i]^=113;break;case 3:array[i]^=44;break;default:array[i]^=45;}}return new String(array).intern();}


    /**
     * Built once at class load. Indexes 0 and 1 are the prepareHTML replacements, and 2 and 3
     * frame toString.
     */
    private static final String[] strings ={
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };
}
