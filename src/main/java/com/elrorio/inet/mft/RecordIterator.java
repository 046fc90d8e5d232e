package com.elrorio.inet.mft;

import java.io.IOException;

/**
 * Reads the records of a domain's log one after the other.
 */
public interface RecordIterator {

    /** @return the next record, or null at the end */
    FileMetadata next() throws IOException, RecordFormatException;

    /** @return how much of the log has been read, in percents */
    int getProgressPercents();

    void close();
}
