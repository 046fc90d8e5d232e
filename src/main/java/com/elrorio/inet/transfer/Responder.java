package com.elrorio.inet.transfer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the data of a transfer from a stream to another, telling a listener how far it got.
 */
public interface Responder {

    /** Whether a transfer can go on from where an earlier one stopped. */
    boolean isResumable();

    /** Copies, encoding the data the way the transfer sends it. */
    void transfer(InputStream in, OutputStream out, TransferListener listener);

    /** Copies, decoding what {@link #transfer} encoded. */
    void transferInverse(InputStream in, OutputStream out, TransferListener listener);
}
