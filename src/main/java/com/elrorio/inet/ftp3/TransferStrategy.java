package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the data of one FTPS transfer: as it is (binary) or with line ends replaced (ASCII).
 */
abstract class TransferStrategy {

    protected final Connection2 owner;

    protected final int type;

    /**
     * @param type 0 binary, 1 ASCII
     */
    TransferStrategy(Connection2 owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    /**
     * @param mode 0 upload, 1 download
     * @return the bytes copied
     */
    public abstract long transfer(InputStream inStream, OutputStream outStream, String path, int mode,
            long totalLength, long startOffset) throws ProtocolException;
}
