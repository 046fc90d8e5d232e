package com.elrorio.util;

import java.util.Properties;

/** Properties with typed values: numbers and booleans are kept as their decimal/text form. */
public class DataProperties extends Properties {

    public DataProperties() {
    }

    public DataProperties(Properties properties) {
        putAll(properties);
    }

    public void setProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public void setBoolean(String key, boolean value) {
        setProperty(key, value);
    }

    /** @return the value, or the default where it is missing or no number */
    public int getProperty(String key, int defaultValue) {
        String value = getProperty(key);
        try {
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** @return the value, or the default where it is missing or no number */
    public long getProperty(String key, long defaultValue) {
        String value = getProperty(key);
        try {
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** @return the value, or the default where it is missing */
    public boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value != null ? Boolean.valueOf(value.trim()).booleanValue() : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getProperty(key, defaultValue);
    }
}
