package com.elrorio.inet.listing;

/**
 * A shortcut in a directory listing.
 */
public class ShortcutEntry extends ListingItem {
    private   String first;
    private   String second;
    private   static final String[] labels = new String[] {xorDecode(toXorChars(""))
                                                         , xorDecode(toXorChars(""))
                                                          };

    /**
     * Create a new shortcut listing.
     * 
     * @param parent The source object of this entry.
     * @param first The name of the shortcut.
     * @param second The target of the shortcut.
     */
    public ShortcutEntry(Object parent, String first, String second) {
        super(parent);
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(FtpListener walker) {
        if (walker != null) {
            walker.onListing(this);
        }
    }

    /**
     * Get the target of this shortcut.
     * 
     * @return The target of the shortcut.
     */
    public String getSecond() {
        return second;
    }

    /**
     * Get the name of this shortcut.
     * 
     * @return The name of the shortcut.
     */
    public String getFirst() {
        return first;
    }

    @Override
    public String toString() {
        return labels[0] + first + labels[1] + second;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 108;
        }
        return a;
    }

    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "Qgs1l".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
