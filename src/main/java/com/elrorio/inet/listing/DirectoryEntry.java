package com.elrorio.inet.listing;

/**
 * A folder in a directory listing.
 */
public class DirectoryEntry extends ListingItem {
    private String      name;
    private static final String prefix = xorDecode(toXorChars(""));

    /**
     * Create a new directory entry.
     * 
     * @param parent The source object of this entry.
     * @param name The folder's name.
     */
    public DirectoryEntry(Object parent, String name) {
        super(parent);
        this.name = name;
    }

    /**
     * Accept a walker wanting to visit this entry.
     * 
     * @param walker The walker wishing to visit entries.
     */
    @Override
    public void accept(FtpListener walker) {
        if (walker != null) {
            walker.onConnected(this);
        }
    }

    /**
     * Gets the name of this directory.
     * 
     * @return The name of the directory.
     */
    public String getName() {
        return name;
    }

    /**
     * Provide a printable representation of this directory.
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
            a[0] ^= 71;
        }
        return a;
    }

    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "]\\w/G".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
