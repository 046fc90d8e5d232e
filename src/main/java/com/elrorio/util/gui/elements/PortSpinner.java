package com.elrorio.util.gui.elements;

/**
 * A spinner of TCP port numbers.
 */
public class PortSpinner extends IntegerSpinner {

    private static final long MIN_PORT = 1L;
    private static final long MAX_PORT = 0xFFFFL;

    public PortSpinner() {
        super(MIN_PORT, MAX_PORT);
    }

    public PortSpinner(int value) {
        super(MIN_PORT, MAX_PORT, value);
    }

    public PortSpinner(long minimum, long maximum) {
        super(minimum, maximum);
    }

    public PortSpinner(long minimum, long maximum, long value) {
        super(minimum, maximum, value);
    }
}
