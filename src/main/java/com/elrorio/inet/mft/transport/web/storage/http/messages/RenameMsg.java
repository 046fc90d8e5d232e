/*
 * Represents a request to rename a storage entry: the old and new names are read from the HTTP
 * request on demand, and the message dispatches itself to a RenameMsg.Handler. The static
 * initializer builds the two parameter names and three labels through stringToChars and
 * decodeString before any instance exists, so every getter sees fixed values. getName returns the
 * first label, and getParametersString joins the other two with the context and the destination.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {

    private static final String OLD_NAME_PARAM;
    private static final String NEW_NAME_PARAM;
    private static final String[] labels;

    static {
        // The order of these assignments has no effect, since each decodeString call works on its
        // own fresh array.
        NEW_NAME_PARAM = decodeString(stringToChars(""));
        OLD_NAME_PARAM = decodeString(stringToChars(""));
        String[] values = new String[3];
        values[0] = decodeString(stringToChars(""));
        values[1] = decodeString(stringToChars(""));
        values[2] = decodeString(stringToChars(""));
        labels = values;
    }

    public RenameMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getSource() {
        // Reads straight from the underlying request rather than through
        // RequestContext.getParameter as WebHttpMsg.getPath does, so an absent parameter yields
        // whatever that request returns.
        return requestContext.getRequest().getParameter(OLD_NAME_PARAM);
    }

    public String getDestination() {
        return requestContext.getRequest().getParameter(NEW_NAME_PARAM);
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        int mode = ListMsg.count;
        // Joins labels[1], the context, labels[2] and the destination in that order; the source
        // name is not part of this string.
        String parameters = labels[1] + this.getContext() + labels[2] + this.getDestination();
        if (mode != 0) {
            int counter = AbstractEvent.counter;
            ++counter;
            AbstractEvent.counter = counter;
        }

        return parameters;
    }

    /**
     * The cast assumes the dispatcher passes a RenameMsg.Handler; any other EventHandler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RenameMsg.Handler) handler).handle(this);
    }

    // Single-character constants carry an extra XOR on their only character
    private static char[] stringToChars(String value) {
        // toCharArray gives a new array, so decodeString can overwrite it in place without
        // touching the literal.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Uses the same key that decodeString applies at index 4, so a one-character value is
            // XORed with 28 here and then with 83 at index 0.
            chars[0] ^= 28;
        }

        return chars;
    }

    // Reverses the XOR encoding applied to string constants
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            // The key cycles with period five over the index; for example, index 7 gives 7 % 5 = 2
            // and key 67.
            switch (i % 5) {
            case 0:
                key = 83;
                break;
            case 1:
                key = 92;
                break;
            case 2:
                key = 67;
                break;
            case 3:
                key = 115;
                break;
            default:
                key = 28;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(RenameMsg message);
    }
}
