package com.elrorio.inet.listing;

/**
 * A symbolic link in a directory listing.
 */
public class LinkEntry extends ListingItem {
    private String      name;
    private String      target;
    private static final String[] labels = new String[] {xorDecode(toXorChars(""))
                                                       , xorDecode(toXorChars(""))
                                                        };

    /**
     * Create a new link listing.
     * 
     * @param parent The source object of this entry.
     * @param name The name of the link.
     * @param target The target of the link.
     */
    public LinkEntry(Object parent, String name, String target) {
        super(parent);
        this.name = name;
        this.target = target;
    }

    /**
     * Accept a walker wanting to visit this entry.
     * 
     * @param walker The walker wishing to visit entries.
     */
    @Override
    public void accept(FtpListener walker) {
        if (walker != null) {
            walker.onTransferStart(this);
        }
    }

    /**
     * Get the name of this link.
     * 
     * @return The name of the link.
     */
    public String getName() {
        return name;
    }

    /**
     * The target pointed to by the link.
     * 
     * @return The target of the link.
     */
    public String getTarget() {
        return target;
    }

    /**
     * Provide a printable representation of this entry.
     * 
     * @return The String representation of this object.
     */
    @Override
    public String toString() {
        return labels[0] + name + labels[1] + target;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 92;
        }
        return a;
    }

    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= ">\b\026{\\".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
