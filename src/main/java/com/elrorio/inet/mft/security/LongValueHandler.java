/*
 * Supplies a fixed non-negative long as the answer to value requests on its event context.
 * Construction validates and stores the value, logs it, and then attaches the instance as a value
 * request handler, so requests can reach it as soon as the constructor returns. Each request gets
 * the value through setValue. unbindEvents detaches before letting the superclass unbind.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ValueRequest;
import com.elrorio.inet.ValueRequestHandler;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class LongValueHandler extends AbstractService2 implements ValueRequestHandler {
    private final long value;

    public LongValueHandler(Domain domain, long value) {
        super(domain);
        // Zero is accepted; only negative values fail the assertion.
        Assert.greaterOrEqual(value, 0L, strings[2]);
        this.value = value;
        logState();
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
     * Uses setValue, which replaces the request's value. LongValueUpdater goes through updateValue
     * instead.
     */
    public void handle(ValueRequest request, EventContext context) throws Request.RequestException {
        request.setValue(value);
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The value sits between two constant strings and is followed by the superclass
        // description. logState prints this at CONFIG level.
        return strings[1] + value + strings[0] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();

        eventContext.attach(this, ValueRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.detach(this, ValueRequest.class);

        super.unbindEvents();
    }

    /**
     * Called once from the constructor, after the value is set, so the CONFIG line shows the
     * configured number.
     */
    private void logState() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[3]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    // Turns the encoded literal into chars for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // index mod 5 selects the key, so chars 0 and 5 are XORed with the same key.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings[] = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}
