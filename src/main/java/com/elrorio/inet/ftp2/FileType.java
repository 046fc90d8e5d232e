/*
 * Maps Unix-style mode values and directory-listing symbols to a fixed set of shared FileType
 * instances, one per file kind plus UNKNOWN. Each instance holds its type bits from the mode's
 * high four-bit field, the one-character symbol that starts a long listing line, and a label that
 * xorDecode builds when the class loads. Both lookups return these shared instances, so callers
 * can compare results with ==.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

public class FileType {

    public static final FileType FIFO = new FileType(4096, 'p', xorDecode(toXorChars("")));
    public static final FileType CHAR_DEVICE = new FileType(8192, 'c', xorDecode(toXorChars("")));
    public static final FileType DIRECTORY = new FileType(16384, 'd', xorDecode(toXorChars("")));
    public static final FileType BLOCK_DEVICE = new FileType(24576, 'b', xorDecode(toXorChars("")));
    public static final FileType FILE = new FileType(32768, '-', xorDecode(toXorChars("")));
    public static final FileType SYMLINK = new FileType(40960, 'l', xorDecode(toXorChars("")));
    public static final FileType SOCKET = new FileType(49152, 's', xorDecode(toXorChars("")));
    public static final FileType UNKNOWN = new FileType(0x0000, ' ', xorDecode(toXorChars("")));
    /**
     * Selects bits 12 to 15 of a mode value, which is where every constant above keeps its type
     * bits.
     */
    protected static final int TYPE_MASK = 0xf000;

    private static final String emptyMessage = xorDecode(toXorChars(""));

    private final int typeBits;
    private final char symbol;
    private final String label;

    /**
     * Masks off the permission bits, then compares the remainder with each constant in turn. For
     * example, mode 0x41ED gives 0x4000 = 16384, which is DIRECTORY. A field value with no
     * matching constant, such as 0x3000, yields UNKNOWN.
     */
    public static FileType fromMode(int mode) {
        int typeBits = mode & TYPE_MASK;
        if (typeBits == FIFO.getTypeBits()) {
            return FIFO;
        } else if (typeBits == CHAR_DEVICE.getTypeBits()) {
            return CHAR_DEVICE;
        } else if (typeBits == DIRECTORY.getTypeBits()) {
            return DIRECTORY;
        } else if (typeBits == BLOCK_DEVICE.getTypeBits()) {
            return BLOCK_DEVICE;
        } else if (typeBits == FILE.getTypeBits()) {
            return FILE;
        } else if (typeBits == SYMLINK.getTypeBits()) {
            return SYMLINK;
        } else if (typeBits == SOCKET.getTypeBits()) {
            return SOCKET;
        } else {
            return UNKNOWN;
        }
    }

    public static FileType fromSymbol(String symbol) {
        Assert.notNull(symbol);
        // The length check runs before charAt(0). Only the first character is examined, so
        // "drwxr-xr-x" maps to DIRECTORY and any unlisted character maps to UNKNOWN.
        Assert.greater(symbol.length(), 0L, emptyMessage);

        char first = symbol.charAt(0);
        if (first == FIFO.getSymbol()) {
            return FIFO;
        } else if (first == CHAR_DEVICE.getSymbol()) {
            return CHAR_DEVICE;
        } else if (first == DIRECTORY.getSymbol()) {
            return DIRECTORY;
        } else if (first == BLOCK_DEVICE.getSymbol()) {
            return BLOCK_DEVICE;
        } else if (first == FILE.getSymbol()) {
            return FILE;
        } else if (first == SYMLINK.getSymbol()) {
            return SYMLINK;
        } else if (first == SOCKET.getSymbol()) {
            return SOCKET;
        } else {
            return UNKNOWN;
        }
    }

    protected FileType(int typeBits, char symbol, String label) {
        Assert.notNull(label);
        this.typeBits = typeBits;
        this.symbol = symbol;
        this.label = label;
    }

    public int getTypeBits() {
        return typeBits;
    }

    public char getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * A one-character input gets an extra XOR with 92 before xorDecode. Longer and empty inputs
     * pass through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 92;
        return chars;
    }

    /**
     * XORs each character in place with the mask for its position, then interns the result so that
     * equal labels share one String instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ xorMask(i));
        }
        return new String(chars).intern();
    }

    /**
     * The mask cycles through five values by position, so positions 0 and 5 use the same one.
     */
    private static int xorMask(int index) {
        switch (index % 5) {
            case 0: return 18; // 0x12
            case 1: return 64; // 0x40
            case 2: return 13; // 0x0d
            case 3: return 39; // 0x27
            default: return 92; // 0x5c
        }
    }
}
