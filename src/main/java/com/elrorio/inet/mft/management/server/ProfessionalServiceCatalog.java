package com.elrorio.inet.mft.management.server;

/**
 * The professional edition: every service, any number of domains and users, ten connections
 * per domain.
 */
public class ProfessionalServiceCatalog extends ServiceDescriptorCatalog {

    @Override
    public CryptoConstants getSecondaryLimit() {
        return new CryptoConstants(10L, 0L);
    }
}
