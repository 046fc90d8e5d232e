package com.elrorio.inet.protocol;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves a file's data between a stream and a data connection.
 */
public interface Responder {

    /**
     * @return whether a broken transfer can go on from where it stopped
     */
    boolean isResumable();

    /**
     * Copies from the file to the connection.
     */
    void transfer(InputStream in, OutputStream out, TransferListener listener);

    /**
     * Copies from the connection to the file.
     */
    void transferInverse(InputStream in, OutputStream out, TransferListener listener);
}
