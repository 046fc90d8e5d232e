package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * The <tt>Phone</tt> class represents phone properties.
 */
public class Phone {

    /* properties */
    private String code;
    private String number;
    private String extension;

    //region Strings
    private static final String[] strings;

    static {
        strings = new String[]{
            decode(toXorChars("")), // 0
            decode(toXorChars("")), // 1
            decode(toXorChars(""))  // 2
		};
    }
    //endregion

    /*
     * Constructs a phone object with the specified properties.
     */

    public Phone(String code, String number, String extension) {
        setCode(code);
        setNumber(number);
        setExtension(extension);
    }

    public Phone(Phone other) {
        this(other.code, other.number, other.extension);
    }

    /*
     * Creates an empty phone object.
     */
    public Phone() {
    }

    /*
     * Gets the area/country code.
     *
     * @return Area/country code.
     */
    public String getCode() {
        return code;
    }

    /*
     * Sets the area/country code.
     *
     * @param code Area/country code, not <tt>null</tt>.
     */
    public void setCode(String code) {
        Assert.notNull(code);
        this.code = code;
    }

    /*
     * Gets the phone number.
     *
     * @return Phone number.
     */
    public String getNumber() {
        return number;
    }

    /*
     * Sets the phone number.
     *
     * @param number Phone number, not <tt>null</tt>.
     */
    public void setNumber(String number) {
        Assert.notNull(number);
        this.number = number;
    }

    /*
     * Gets the phone extension.
     *
     * @return Phone extension.
     */
    public String getExtension() {
        return extension;
    }

    /*
     * Sets the phone extension.
     *
     * @param extension Phone extension.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return (new StringBuilder(10)).append(strings[0]).append(code).append('\'')
            .append(strings[1]).append(number).append('\'').append(strings[2]).append(extension)
            .append('\'').append('}').toString();
    }

    //region Xor decoding
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) chars[0] ^= (char) 0x61;
        return chars;
    }

    private static String decode(char[] key) {
        for (int i = 0, l = key.length; i < l; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 124;
                    break;
                case 1:
                    c = 109;
                    break;
                case 2:
                    c = 83;
                    break;
                case 3:
                    c = 44;
                    break;
                default:
                    c = 97;
                    break;
            }
            key[i] = (char) (key[i] ^ c);
        }
        return new String(key).intern();
    }
    //endregion
}
