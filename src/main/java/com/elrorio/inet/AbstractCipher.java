/*
 * Base for named ciphers whose mode must be set to encrypt (1) or decrypt (2) before they do any
 * work. Subclasses supply transform and transformRange, and can call ensureActive to refuse work
 * while the mode is still 0. The text for the mode check and for the inactive error is built once,
 * at class load, from XOR-scrambled constants. setMode also increments AbstractEvent.counter
 * whenever the static sequence field is nonzero.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractCipher {

    public static final int MODE_ENCRYPT = 1;
    public static final int MODE_DECRYPT = 2;
    private final String name;
    /**
     * Starts at 0, which isActive treats as not yet configured; setMode is the only method that
     * writes it.
     */
    private int mode;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    protected AbstractCipher(String name) {
        Assert.notNull(name);

        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        // sequence is read before the mode is validated, but the counter moves only after the new
        // mode has passed the check and been stored.
        boolean bln = sequence != 0;
        // Only 1 or 2 are accepted; the rejected value is appended to the message, so setMode(3)
        // reports strings[1] followed by "3".
        Assert.isTrue((mode == 1) || (mode == 2), strings[1] + mode);

        this.mode = mode;
        if (bln) {
            AbstractEvent.counter += 1;
        }
    }

    protected void ensureActive() {
        // Throws IllegalStateException with strings[0] until some setMode call has stored a
        // nonzero mode.
        if (!isActive()) {
            throw new IllegalStateException(strings[0]);
        }
    }

    public boolean isActive() {
        return this.mode != 0;
    }

    public abstract byte[] transform(byte[] data) throws TransformException;

    public abstract byte[] transformRange(byte[] data, int offset, int length);

    /**
     * Static, so a single value governs every instance; any nonzero value makes each setMode call
     * increment AbstractEvent.counter.
     */
    public static int sequence;

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Arrays of any other length pass through unchanged to decodeString.
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ '\t'));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String decodeString(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        // Each char is XORed in place with keyShift(i), so the array passed in is overwritten; for
        // example, index 7 gives 7 % 5 = 2 and uses 13.
        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ keyShift(i)));
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(array).intern();
    }

    /**
     * The key repeats every five positions: remainders 0 to 3 hit the listed cases and remainder 4
     * falls through to 9, so indices 4 and 9 both use 9.
     */
    private static int keyShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 55;
            case 1:
                return 48;
            case 2:
                return 13;
            case 3:
                return 120;
        }
        return 9;
    }

}
