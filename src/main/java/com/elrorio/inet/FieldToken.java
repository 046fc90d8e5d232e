package com.elrorio.inet;

/**
 * One fact of a file listing line (see {@link FileInfoLineFormat}): a marker, possibly followed by
 * a value, ended by a comma.
 */
public class FieldToken {
    private static final char SEPARATOR = ',';

    private final String key;
    private final String value;

    public FieldToken(String key, Object value) {
        this.key = key;
        this.value = value == null ? null : String.valueOf(value);
    }

    public FieldToken(String key) {
        this(key, null);
    }

    /**
     * Reads the fact that starts at the given position: its first character is the marker (interned,
     * so that it compares to the format's markers), the rest up to the next comma its value.
     */
    public static FieldToken parse(String data, int position) {
        int end = data.indexOf(SEPARATOR, position);
        if (end == -1) end = data.length();
        if (end <= position) return new FieldToken("", "");
        return new FieldToken(data.substring(position, position + 1).intern(), data.substring(position + 1, end));
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return key + (value == null ? "" : value) + SEPARATOR;
    }
}
