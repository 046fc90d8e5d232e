package com.elrorio.inet.expect;

/**
 * A terminal mode of a pseudo-terminal request, encoded by the {@link Encoder2} registered for
 * its class.
 */
public interface Filter2 {
}
