/*
 * Carries a connection limit through a permission check. The constructor rejects negative limits.
 * execute calls the inherited iterateHandlers and then assertNotDenied, so a denial throws
 * PermissionException; otherwise the request comes back with its limit still readable. accept
 * casts each handler it is given to ConnectionLimitHandler and passes the request to
 * checkConnectionLimit.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ConnectionLimitRequest extends PermissionRequest {
    private final int limit;
    /**
     * Decoded once at class load and used only as the message of the limit assertion.
     */
    private static final String encodedString = decodeString(decodeChars(""));

    public ConnectionLimitRequest(EventContext source, int limit) {
        super(source);
        // A limit of 0 passes and any negative value fails here, so getLimit never returns below
        // zero.
        Assert.greaterOrEqual(limit, 0L, encodedString);
        this.limit = limit;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * Handlers must run before assertNotDenied, or a denial they record would not be checked yet;
     * returning this lets callers read getLimit after the check passes.
     */
    public ConnectionLimitRequest execute()
            throws PermissionException {
        this.iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * A handler that is not a ConnectionLimitHandler fails here with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ConnectionLimitHandler)handler).checkConnectionLimit(this);
    }

    /**
     * Only a one-char input gets this extra XOR before decodeString; longer inputs pass through
     * unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
            arr[0] ^= '\n';
        return arr;
    }

    /**
     * XORs each char in place with one of five fixed values chosen by index modulo 5, so indices
     * 0, 5 and 10 share a value, then interns the result.
     */
    private static String decodeString(char[] arr) {
        for (int i = 0, x = arr.length; i < x; i += 1) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c ^= '6';
                    break;
                case 1:
                    c ^= 'E';
                    break;
                case 2:
                    c ^= '7';
                    break;
                case 3:
                    c ^= 'D';
                    break;
                default:
                    c ^= '\n';
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
