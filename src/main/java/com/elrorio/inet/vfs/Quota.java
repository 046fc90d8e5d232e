package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public class Quota {

    /* properties */
    private long bytes;
    private long resetPeriod;

    //region Strings
    private static final String[] strings;

    static {
        strings = new String[]{
            decode(toXorChars("")), // 0
            decode(toXorChars("")), // 1
            decode(toXorChars("")), // 2
            decode(toXorChars("")) // 3
		};
    }
    //endregion

    /*
     * Constructs a quota object.
     */

    public Quota(long bytes, long resetPeriod) {
        setBytes(bytes);
        setResetPeriod(resetPeriod);
    }

    public Quota(Quota other) {
        this(other.bytes, other.resetPeriod);
    }

    /*
     * Creates an empty quota.
     */
    public Quota() {
    }

    /*
     * Gets the disk usage limit in bytes.
     *
     * @return Disk usage limit.
     */
    public long getBytes() {
        return bytes;
    }


    /*
     * Sets the disk usage limit in bytes.
     *
     * @param bytes Disk usage limit, not negative.
     */
    public void setBytes(long bytes) {
        Assert.greaterOrEqual(bytes, 0L, strings[1]);
        this.bytes = bytes;
    }

    /*
     * Gets the quota reset period.
     *
     * @return Period between quota resets.
     */
    public long getResetPeriod() {
        return resetPeriod;
    }

    /*
     * Sets the quota reset period.
     *
     * @param period Time between quota resets, greater than zero.
     */
    public void setResetPeriod(long period) {
        Assert.greater(period, 0L, strings[0]);
        this.resetPeriod = period;
    }

    @Override
    public String toString() {
        return strings[2] + bytes + strings[3] + resetPeriod;
    }

    //region Xor decoding
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) chars[0] ^= (char) 0x1c;
        return chars;
    }

    private static String decode(char[] key) {
        for (int i = 0, l = key.length; i < l; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 19;
                    break;
                case 1:
                    c = 1;
                    break;
                case 2:
                    c = 27;
                    break;
                case 3:
                    c = 90;
                    break;
                default:
                    c = 28;
                    break;
            }
            key[i] = (char) (key[i] ^ c);
        }
        return new String(key).intern();
    }

    //endregion
}
