/*
 * Immutable operation that records a host, a timeout, an interval and a mode next to the
 * StreamHandler given to Operation, and passes itself to an OperationVisitor for processing. The
 * constructor checks the host and the mode before it sets any field. The mode check uses an error
 * message that is decoded once at class initialization.
 */
package com.elrorio.inet.timing;

import com.elrorio.inet.transfer.StreamHandler;
import com.elrorio.util.Assert;

public final class TimedOperation extends Operation {

    public static final int MODE_PLAIN = 0;
    public static final int MODE_SECURE = 1;

    private final String host;
    private final long timeoutMillis;
    private final long intervalMillis;
    private final int mode;

    public TimedOperation(StreamHandler streamHandler, String host, long timeoutMillis, long intervalMillis, int mode) {
        super(streamHandler);
        Assert.notNull(host);
        // Only 0 (MODE_PLAIN) and 1 (MODE_SECURE) pass this check, so a mode of 2 fails. Timeout
        // and interval get no range check, which means zero or negative values are stored as
        // given.
        Assert.inRangeInclusive(mode, MODE_PLAIN, MODE_SECURE, invalidModeMessage);
        this.host = host;
        this.timeoutMillis = timeoutMillis;
        this.intervalMillis = intervalMillis;
        this.mode = mode;
    }

    public String getHost() {
        return host;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void accept(OperationVisitor visitor) {
        // Double dispatch: the visitor overload is chosen from this object's static type,
        // TimedOperation.
        visitor.visit(this);
    }

    private static final String invalidModeMessage = xorDecode(toXorChars(""));

    /**
     * Decodes an embedded string.
     * @param chars encoded chars
     * @return decoded string
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, key, charsLength = chars.length; i < charsLength; i++) {
            // The key depends only on i % 5, so positions 0 and 5 share a key, as do positions 4
            // and 9.
            switch (i % 5) {
                case 0:
                    key = '%';
                    break;
                case 1:
                    key = 'a';
                    break;
                case 2:
                    key = '.';
                    break;
                case 3:
                    key = '\025';
                    break;
                default:
                    key = 'T';
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    /**
     * Converts an embedded string to chars, masking a single-character string.
     * @param string embedded string
     * @return chars to decode
     */
    private static char[] toXorChars(String string) {
        int mask = 84;    // char xor mask
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

}
