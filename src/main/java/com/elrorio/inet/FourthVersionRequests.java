package com.elrorio.inet;

/**
 * The requests of file protocol version 3.
 */
public class FourthVersionRequests extends VersionRequests {
    public FourthVersionRequests() {
        super(3);
    }
}
