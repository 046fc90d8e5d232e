package com.elrorio.inet.ftp2;

import java.io.IOException;

/**
 * An open file ({@link Data2#openStream}) read and written at a movable position.
 */
public interface RandomAccessData {

    void close() throws IOException;

    long getPosition();

    void setPosition(long position);

    int read() throws IOException;

    int read(byte[] buffer) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void write(int data) throws IOException;

    void write(byte[] buffer) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    Data2 getFile();
}
