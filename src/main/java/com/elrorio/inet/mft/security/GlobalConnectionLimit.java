/*
 * Keeps one shared count of open user connections and rejects secure named requests while that
 * count exceeds a fixed limit. Connect and disconnect events move the count up and down, and the
 * request handler reads it. All three handlers are synchronized on the instance, so a check never
 * sees a half-applied update. The constructor validates the limit and then registers itself, so
 * the instance starts receiving events as soon as it is built.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ContextRequestHandler;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class GlobalConnectionLimit extends AbstractService2 implements ContextRequestHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {
    private final int limit;
    /**
     * Starts at zero; only the connect and disconnect handlers change it.
     */
    private int connections;

    public GlobalConnectionLimit(Domain domain, int limit) {
        super(domain);
        Assert.greaterOrEqual(limit, 0L, strings[1]);
        this.limit = limit;

        logger.log(Level.INFO, strings[2] + eventContext);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Returns the configured limit, not the current connection count.
     */
    public synchronized int getValue() {
        return limit;
    }

    public synchronized void handle(NamedRequest request, EventContext context) throws Request.RequestException {
        // Non-secure requests pass unchecked. The test is strictly greater, so with limit 2 a
        // count of 2 passes and a count of 3 is rejected.
        if (request.isSecure() && connections > limit) {
            throw new TransferListener(request, strings[0]);
        }
    }

    public synchronized void handle(UserConnectEvent e) {
        connections++;
    }

    public synchronized void handle(UserDisconnectEvent e) {
        connections--;
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();

        eventContext.attach(this, NamedRequest.class);
        eventContext.bind(UserConnectEvent.class, this);
        eventContext.bind(UserDisconnectEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaches in the same order that bindEvents attached, then calls the superclass last,
        // which is the reverse of binding.
        eventContext.detach(this, NamedRequest.class);
        eventContext.unbind(UserConnectEvent.class, this);
        eventContext.unbind(UserDisconnectEvent.class, this);

        super.unbindEvents();
    }

    // Turns the encoded literal into chars for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index mod 5, so index 7 uses the same key as
        // index 2.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings[] = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};
}
