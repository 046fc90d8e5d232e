package com.elrorio.inet.mft.management.server;

/**
 * The extended edition: the services of the default edition with more connections per domain.
 */
public class ExtendedServiceCatalog extends DefaultServiceCatalog {

    @Override
    public CryptoConstants getSecondaryLimit() {
        return new CryptoConstants(10L, 0L);
    }
}
