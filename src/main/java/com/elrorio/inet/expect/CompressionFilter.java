package com.elrorio.inet.expect;

/**
 * The echo mode of a pseudo-terminal: whether the remote side echoes what it reads.
 */
public final class CompressionFilter implements Filter2 {

    private final boolean enabled;

    public CompressionFilter(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
