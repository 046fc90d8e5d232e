/*
 * Answers every value request on its event context with one fixed non-negative int. The
 * constructor checks and stores the value, logs it, and then attaches itself as the handler for
 * value requests. From then on, handle writes the value into each request it receives.
 * unbindEvents removes the handler before the superclass tears down its own bindings.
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

public class IntValueHandler extends AbstractService2 implements ValueRequestHandler {
    private final int value;

    public IntValueHandler(Domain domain, int value) {
        super(domain);
        Assert.greaterOrEqual(value, 0L, strings[1]);
        // The value is stored before logging and binding because both toString and handle read it.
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
     * Overwrites the request's value with setValue; the context argument is not used.
     */
    public void handle(ValueRequest request, EventContext context) throws Request.RequestException {
        request.setValue(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return strings[2] + value + strings[3] + super.toString();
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
     * The INFO line is a fixed message. The fuller toString output, including the value and the
     * superclass description, appears only at CONFIG level.
     */
    private void logState() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    // Turns the encoded literal into chars for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by index mod 5, and the result is
        // interned so equal constants share one instance.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings[] = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}
