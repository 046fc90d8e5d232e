package com.elrorio.inet.mft;

/**
 * A panel of a sign-in service offered to the management client (see {@link CollectedRequest}).
 */
public interface ServiceLookupResult {
}
