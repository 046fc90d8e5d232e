package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The console as a connection: standard input and output.
 */
public class ConsoleConnection implements Connection {

    private volatile boolean closed;

    public String getRemoteAddress() {
        return "";
    }

    public int getRemotePort() {
        return 0;
    }

    public String getLocalAddress() {
        return "";
    }

    public int getLocalPort() {
        return 0;
    }

    public long getTimeout() throws IOException {
        return 0;
    }

    public void setTimeout(long timeout) throws IOException {
    }

    public InputStream getInputStream() throws IOException {
        return System.in;
    }

    public OutputStream getOutputStream() throws IOException {
        return System.out;
    }

    public boolean isProtected() {
        return true;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
