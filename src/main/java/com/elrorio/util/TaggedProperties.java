package com.elrorio.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties tagged with a language: the tag (a language code) and its display name.
 * They hold the texts of a web interface in that language.
 */
public class TaggedProperties extends Properties {

    private String tag;
    private String displayName;

    public TaggedProperties() {
        this("", "", new Properties());
    }

    public TaggedProperties(String tag, String displayName, Properties properties) {
        Assert.notNull(tag);
        Assert.notNull(displayName);
        this.tag = tag;
        this.displayName = displayName;
        putAll(properties);
    }

    public TaggedProperties(TaggedProperties properties) {
        this(properties.tag, properties.displayName, properties);
        setDefaults(properties.defaults);
    }

    /** Holds the entries of a resource bundle, tagged with its locale. */
    public TaggedProperties(ResourceBundle bundle) {
        this(bundle.getLocale().getLanguage(), bundle.getLocale().getDisplayName(), new Properties());
        for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements(); ) {
            String key = keys.nextElement();
            Object value = bundle.getObject(key);
            if (value instanceof String) setProperty(key, (String) value);
        }
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Sets the properties looked into for keys these properties lack. */
    public void setDefaults(Properties defaults) {
        this.defaults = defaults;
    }

    /** @return a resource bundle over these properties (and their defaults) */
    public ResourceBundle asResourceBundle() {
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                return getProperty(key);
            }

            @Override
            public Enumeration<String> getKeys() {
                return Collections.enumeration(stringPropertyNames());
            }
        };
    }

    @Override
    public synchronized boolean equals(Object o) {
        return o instanceof TaggedProperties && tag.equals(((TaggedProperties) o).tag)
                && displayName.equals(((TaggedProperties) o).displayName) && super.equals(o);
    }

    @Override
    public synchronized int hashCode() {
        return tag.hashCode();
    }

    /** Orders tagged properties by their tags. */
    public static class TagComparator implements Comparator<TaggedProperties> {

        public int compare(TaggedProperties first, TaggedProperties second) {
            return first.getTag().compareTo(second.getTag());
        }
    }
}
