package com.elrorio.inet;

/**
 * The requests of file protocol version 2.
 */
public class ThirdVersionRequests extends VersionRequests {
    public ThirdVersionRequests() {
        super(2);
    }
}
