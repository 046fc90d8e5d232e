package com.elrorio.inet.listing;

/**
 * A text entry in a directory listing.
 */
public class TextEntry extends ListingItem {
    private   String name;
    private   static final String prefix = xorDecode(toXorChars(""));

    /**
     * Create a new text entry.
     * 
     * @param parent The source object of this entry.
     * @param name The name of the entry.
     */
    public TextEntry(Object parent, String name) {
        super(parent);
        this.name = name;
    }

    /**
     * Gets the name of this text entry.
     * 
     * @return The name of the text entry
     */
    public String getName() {
        return name;
    }

    /**
     * Accept a walker wanting to visit this entry.
     * 
     * @param walker The walker wishing to visit all entries.
     */
    @Override
    public void accept(FtpListener walker) {
        if (walker != null) {
            walker.onDirectoryChange(this);
        }
    }

    /**
     * Provide a printable representation of this text listing entry.
     * 
     * @return The String representation of this object.
     */
    @Override
    public String toString() {
        return prefix + name;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 35;
        }
        return a;
    }

    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "YiY\003#".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
