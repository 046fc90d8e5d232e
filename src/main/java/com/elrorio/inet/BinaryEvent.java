/*
 * Defines an event whose content is a binary payload, built on a BinaryCommand from the session,
 * the full bytes and a CRC-check flag. The payload must be non-null and is kept by reference.
 * getParametersString appends a class-wide label and a hex rendering of part of the payload to the
 * parent's parameter text. accept sends the event to a BinaryEventHandler by casting the handler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class BinaryEvent extends BinaryCommand {

    private final byte[] payload;
    /**
     * Built once at class load: toXorChars prepares the chars, then xorDecode turns them into the
     * interned label.
     */
    private static final String label = xorDecode(toXorChars(""));

    public BinaryEvent(Session session, byte[] full, boolean checkCrc, byte[] payload) {
        super(session, full, checkCrc);

        Assert.notNull(payload);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getParametersString() {
        // Only the first displayLength(payload.length) bytes, starting at offset 0, are rendered
        // as hex, after the parent text and the label.
        return super.getParametersString() + label + new HexFormat().format(payload, 0, displayLength(payload.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((BinaryEventHandler) handler).handle(this);
    }

    /**
     * Only a one-character input has its single char XORed with 0x44 first; empty or longer inputs
     * come back unchanged.
     */
    private static char[] toXorChars(final String value) {
        char[] d = value.toCharArray();
        if (d.length == 1) d[0] = (char) (d[0] ^ 0x44);
        return d;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5 from 97, 87, 15, 56, 68, so the
     * keys repeat every five chars; index 7, for example, falls in case 2 and uses 15. The result
     * is interned.
     */
    private static String xorDecode(final char[] value) {
        char[] d = value;

        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 97;
                    break;
                case 1:
                    x = 87;
                    break;
                case 2:
                    x = 15;
                    break;
                case 3:
                    x = 56;
                    break;
                default:
                    x = 68;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }

        return new String(d).intern();
    }
}
