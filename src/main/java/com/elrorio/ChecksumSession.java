package com.elrorio;

import java.io.File;

/**
 * A remote session that can give a file's checksum (CRC-32, in hex) on both sides.
 */
public interface ChecksumSession {

    String getRemoteChecksum(String path) throws ProcessingException;

    String getLocalChecksum(File file) throws ProcessingException;
}
