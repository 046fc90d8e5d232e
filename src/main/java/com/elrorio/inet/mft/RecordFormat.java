package com.elrorio.inet.mft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The format of the records of a log file: a header, then one record per line.
 */
public interface RecordFormat {

    /** The bytes that end each record. */
    byte[] RECORD_DELIMITER = {'\n'};

    void writeHeader(OutputStream output) throws IOException;

    void readHeader(InputStream input) throws IOException, RecordFormatException;

    void write(FileMetadata record, OutputStream output) throws IOException;

    /** @return the next record, or null at the end of the stream */
    FileMetadata read(InputStream input) throws IOException, RecordFormatException;

    /** @return the record as the text of one line (without the delimiter) */
    String format(FileMetadata record);

    FileMetadata parse(String text) throws RecordFormatException;
}
