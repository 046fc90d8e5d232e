package com.elrorio.inet.transfer;

/**
 * Handles the stream a timed operation works on.
 */
public interface StreamHandler {
}
