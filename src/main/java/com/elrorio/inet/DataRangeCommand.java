/*
 * Describes a slice of data: a start and end position, an offset, a size and the payload bytes,
 * dispatched to a DataRangeCommandListener. The constructor enforces offset >= 0, size > 0 and a
 * non-null payload, but accepts any start and end values. getParametersString renders the numbers
 * and a hex dump of the payload.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class DataRangeCommand
    extends PendingMessage {
    private final long startPosition;
    private final long endPosition;
    private final long offset;
    private final long size;
    private final byte[] payload;

    private static final String[] strings;

    public DataRangeCommand(Session session, long startPosition,
                            long endPosition, long offset, long size,
                            byte[] payload) {
        super(session);
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        // Offset 0 with size 1 passes; offset -1 or size 0 fails, with strings[1] as the message
        // in both cases.
        Assert.greaterOrEqual(offset, 0L, strings[1]);
        this.offset = offset;
        Assert.greater(size, 0L, strings[1]);
        this.size = size;
        Assert.notNull(payload);
        this.payload = payload;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Passes 0 and displayLength(payload.length) to HexFormat.format, so the extent of the
        // dump is set by displayLength, not by this method.
        return strings[7] + id + strings[5] + startPosition
            + strings[3] + endPosition + strings[6] + offset
            + strings[2] + size + strings[4]
            + new HexFormat().format(payload, 0, displayLength(payload.length));
    }

    /**
     * The handler must be a DataRangeCommandListener; any other type fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DataRangeCommandListener) handler).onDataRangeCommand(this);
    }

    /**
     * Only a one-character input is changed, XORed with 0xB before decode.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ( chars.length != 1 )
            return chars;
        chars[0] = (char) (chars[0] ^ 0xB);
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key picked by index mod 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
      int length = chars.length;
      for ( int i = 0; length > i; i++ )
        chars[i] = (char) (chars[i] ^ new char[] { 0x72, 0x3E, 0x4, 0x2D, 0xB }[i % 5]);
      return new String(chars).intern();
    }

    static {
        strings = new String[] {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
            /* 3 */ decode(toChars("")),
            /* 4 */ decode(toChars("")),
            /* 5 */ decode(toChars("")),
            /* 6 */ decode(toChars("")),
            /* 7 */ decode(toChars("")),
        };
    }
}
