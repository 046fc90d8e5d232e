package com.elrorio.inet.mft.management.server;

/**
 * The trial edition: every service and feature, with the limits of the enterprise edition
 * while the trial licence runs and none once it has expired.
 */
public class TrialServiceCatalog extends ServiceDescriptorCatalog {

    @Override
    public CryptoConstants getPrimaryLimit() {
        return new CryptoConstants(Integer.MAX_VALUE, 0L);
    }

    @Override
    public CryptoConstants getSecondaryLimit() {
        return new CryptoConstants(25L, 0L);
    }

    @Override
    public CryptoConstants getTertiaryLimit() {
        return new CryptoConstants(Integer.MAX_VALUE, 0L);
    }
}
