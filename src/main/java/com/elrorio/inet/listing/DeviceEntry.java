package com.elrorio.inet.listing;

/**
 * A network device in a directory listing.
 */
public class DeviceEntry extends ListingItem {
    private   String source;
    private   String destination;
    private   static final String[] labels = new String[] {xorDecode(toXorChars(""))
                                                         , xorDecode(toXorChars(""))
                                                          };

    /**
     * Create a new network device entry.
     * 
     * @param parent The source object of this entry.
     * @param source The source of the link.
     * @param destination The destination of the link.
     */
    public DeviceEntry(Object parent, String source, String destination) {
        super(parent);
        this.source = source;
        this.destination = destination;
    }

    /**
     * Get the destination specified in the entry.
     * 
     * @return The destination of the network entry.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Accept a walker wanting to visit this entry.
     * 
     * @param walker The walker wishing to visit this entry.
     */
    @Override
    public void accept(FtpListener walker) {
        if (walker != null) {
            walker.onReply(this);
        }
    }

    /**
     * Get the source of the network device entry.
     * 
     * @return The source of the network device entry.
     */
    public String getSource() {
        return source;
    }

    /**
     * Return a representation of this listing.
     * 
     * @return The String representation.
     */
    @Override
    public String toString() {
        return labels[0] + source + labels[1] + destination;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 80;
        }
        return a;
    }

    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "pA\u0003CP".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
