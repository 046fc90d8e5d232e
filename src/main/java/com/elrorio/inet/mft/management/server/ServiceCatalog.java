package com.elrorio.inet.mft.management.server;

/**
 * An edition of the server, chosen by the type of its licence: its limits, the services it
 * allows and the features it opens.
 */
public interface ServiceCatalog {

    /** @return the most domains */
    CryptoConstants getPrimaryLimit();

    /** @return the most concurrent connections a domain may allow */
    CryptoConstants getSecondaryLimit();

    /** @return the most users connected over secure transports */
    CryptoConstants getTertiaryLimit();

    /** @return the descriptor classes of the services allowed */
    Class[] getDescriptorClasses();

    /** @return whether the account quotas are allowed */
    boolean isAutoStart();

    /** @return whether client certificates are allowed */
    boolean isConfigurable();

    /** @return whether the web client's features are open: choosing its interface, e-mailing a file, searching */
    boolean isVisible();

    boolean isDescriptor(Class type);

    /** @return whether a licensed feature (a service class) is left out of the edition */
    boolean isExcluded(Class type);

    /** @return whether the applet licence key is kept from the web clients */
    boolean isDeprecated();
}
