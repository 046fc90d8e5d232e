package com.elrorio.inet;

/**
 * The requests of file protocol version 0.
 */
public class FirstVersionRequests extends VersionRequests {
    public FirstVersionRequests() {
        super(0);
    }
}
