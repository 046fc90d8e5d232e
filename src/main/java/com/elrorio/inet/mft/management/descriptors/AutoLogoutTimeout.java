package com.elrorio.inet.mft.management.descriptors;

/**
 * The idle time after which a web session is logged out, and the time the user is given to
 * cancel the logout once warned (both in milliseconds).
 */
public class AutoLogoutTimeout {

    private long value;
    private long cancelTimeout;

    public AutoLogoutTimeout() {
    }

    public AutoLogoutTimeout(long value, long cancelTimeout) {
        this.value = value;
        this.cancelTimeout = cancelTimeout;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AutoLogoutTimeout)) {
            return false;
        }
        AutoLogoutTimeout that = (AutoLogoutTimeout) o;
        return value == that.value && cancelTimeout == that.cancelTimeout;
    }

    @Override
    public int hashCode() {
        return (int) (value ^ cancelTimeout);
    }
}
