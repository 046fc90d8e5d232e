/*
 * Tracks open connections per client IP and refuses secure named requests from an IP whose count
 * is above a fixed limit. Connect events create or increment the IP's Counter, disconnect events
 * decrement it and drop it at zero, and the request handler reads it. Every access to the map
 * happens inside a block synchronized on the instance. The constructor validates the limit and
 * registers for the request and both events before returning.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ContextRequestHandler;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PerIpConnectionLimit extends AbstractService2 implements ContextRequestHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {
    private final int limit;
    /**
     * Maps normalized IP strings to Counter objects. An IP has an entry only while its counter is
     * above zero.
     */
    private final Map counters;

    public PerIpConnectionLimit(Domain domain, int limit) {
        super(domain);
        Assert.greaterOrEqual(limit, 0L, strings[2]);
        this.limit = limit;
        this.counters = new HashMap();

        logger.log(Level.INFO, strings[1] + eventContext);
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
     * Returns the limit, not any per-IP count.
     */
    public int getValue() {
        return limit;
    }

    public void handle(NamedRequest request, EventContext context) throws Request.RequestException {
        if (!request.isSecure()) {
            return;
        }

        // For requests, the IP comes from the request name; the event handlers take it from the
        // client IP. Both pass through InetTools.getIP before being used as a key.
        String ip = InetTools.getIP(request.getName());

        synchronized (this) {
            Counter counter = this.getCounter(ip);
            // An IP with no counter passes. The comparison is strict: with limit 1, one connection
            // passes, and a second makes the count 2, which is rejected.
            if (counter != null && counter.getValue() > limit) {
                throw new TransferListener(request, strings[0]);
            }
        }
    }

    public void handle(UserConnectEvent e) {
        String clientIp = InetTools.getIP(e.getClientIP());

        synchronized (this) {
            Counter counter = this.getCounter(clientIp);
            if (counter == null) {
                // Starts at zero and is incremented below, so a new IP's first connection yields a
                // count of 1. The upper bound passed here equals Integer.MAX_VALUE.
                counter = new Counter(0, 2147483647L, false);
                counters.put(clientIp, counter);
            }

            counter.increment();
        }
    }

    public void handle(UserDisconnectEvent e) {
        String ip = InetTools.getIP(e.getClientIP());

        synchronized (this) {
            Counter counter = this.getCounter(ip);
            // A disconnect for an IP with no counter is ignored. Removing a counter at zero keeps
            // closed IPs from piling up in the map.
            if (counter != null) {
                counter.decrement();
                if (counter.getValue() == 0) {
                    counters.remove(ip);
                }
            }

        }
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
        eventContext.detach(this, NamedRequest.class);
        eventContext.unbind(UserConnectEvent.class, this);
        eventContext.unbind(UserDisconnectEvent.class, this);

        super.unbindEvents();
    }

    private Counter getCounter(String ip) {
        return (Counter) counters.get(ip);
    }

    // Turns the encoded literal into chars for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // index mod 5 picks the key, so chars 2, 7 and 12 share one.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 127;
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
