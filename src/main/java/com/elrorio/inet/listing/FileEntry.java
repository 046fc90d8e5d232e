package com.elrorio.inet.listing;

/**
 * A file in a directory listing.
 */
public class FileEntry extends ListingItem {
    private   String name;
    private   static final String prefix = xorDecode(toXorChars(""));

    /**
     * Create a new file entry.
     * 
     * @param parent The source object of this entry.
     * @param name The name of the file.
     */
    public FileEntry(Object parent, String name) {
        super(parent);
        this.name = name;
    }

    /**
     * Gets the name of this file.
     * 
     * @return The name of the file.
     */
    public String getName() {
        return name;
    }

    /**
     * Accept a walker wanting to visit this entry.
     * 
     * @param walker The walker wishing to visit entries.
     */
    @Override
    public void accept(FtpListener walker) {
        if (walker != null) {
            walker.onLogin(this);
        }
    }

    /**
     * Provide a printable representation of this file.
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
            a[0] ^= 2;
        }
        return a;
    }

    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "\rC8]\002".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
