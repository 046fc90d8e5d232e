package com.elrorio.inet;

/**
 * The requests of file protocol version 1.
 */
public class SecondVersionRequests extends VersionRequests {
    public SecondVersionRequests() {
        super(1);
    }
}
