/*
 * Saves the chosen theme and locale to a properties file and restores them. save writes the
 * theme's name and the locale's language code. load reads them back, maps the name to one of the
 * themes given at construction through findTheme, and builds a Locale from the language. The
 * property keys, header and error message are built once in the static initializer.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ThemePreferences {

    private static final String themeKey;
    private static final String localeKey;
    private static final String headerKey;
    private static final String notFoundMessage;

    private final String filePath;
    private final ThemeInfo[] themes;

    static {
        notFoundMessage = fromXorChars(xorChars(""));
        localeKey = fromXorChars(xorChars(""));
        themeKey = fromXorChars(xorChars(""));
        headerKey = fromXorChars(xorChars(""));
    }

    public ThemePreferences(String filePath, ThemeInfo[] themes) {
        // The path is made absolute once, so later saves and loads use the same file.
        this.filePath = new File(filePath).getAbsolutePath();
        Assert.notNull(themes);
        this.themes = themes;
    }

    public void save(ThemeLocaleSettings settings) throws IOException {
        DataProperties props = new DataProperties();
        props.setProperty(themeKey, settings.getTheme().getName());
        // Only the language is kept: a locale en_US is saved as "en" and loads as Locale("en").
        props.setProperty(localeKey, settings.getLocale().getLanguage());
        IOTools.writePropertiesFile(props, headerKey, new File(filePath));
    }

    public ThemeLocaleSettings load() throws IOException {
        DataProperties props = new DataProperties(IOTools.readPropertiesFile(new File(filePath)));
        ThemeLocaleSettings settings = new ThemeLocaleSettings();
        settings.setTheme(findTheme(props.getProperty(themeKey)));
        settings.setLocale(new Locale(props.getProperty(localeKey)));
        return settings;
    }

    public ThemeInfo[] getThemes() {
        // The same array passed to the constructor, not a copy.
        return themes;
    }

    public ThemeInfo findTheme(String name) throws IOException {
        boolean debug = ClientContextHolder.debugMode;
        // Linear search where the first case-insensitive match wins. A null name matches nothing,
        // because equalsIgnoreCase(null) is false.
        for (int i = 0, len = themes.length; i < len; i++) {
            if (themes[i].getName().equalsIgnoreCase(name)) {
                return themes[i];
            }
            if (debug) {
                break;
            }
        }
        // No match gives an IOException, so load fails instead of returning settings without a
        // theme.
        throw new IOException(notFoundMessage);
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character string is pre-XORed, with 0x2d.
        if (chars.length == 1) chars[0] ^= 0x2d;
        return chars;
    }

    // XOR-decodes a string constant with a repeating five-key pattern
    private static String fromXorChars(char[] chars) {
        // Index i takes its key from i % 5 (0→33, 1→89, 2→5, 3→10, 4→45); the array is changed in
        // place and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 33; break;
                case 1: key = 89; break;
                case 2: key = 5; break;
                case 3: key = 10; break;
                default: key = 45;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
