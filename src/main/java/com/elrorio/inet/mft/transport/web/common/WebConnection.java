/*
 * Adapts a servlet request and a pair of streams to the Connection interface. The constructor
 * copies the endpoint addresses, ports and scheme from the request once, and the getters return
 * those copies. Timeouts cannot be read or set, and each stream getter fails when its stream was
 * not supplied. Closing is a no-op, so the streams' lifetime stays with the code that passed them
 * in.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

public class WebConnection
implements Connection {
    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
    private final String scheme;
    private final InputStream in;
    private final OutputStream out;
    private static final String[] constants;

    /**
     * Either stream may be null, in which case the matching getter throws instead of returning
     * null.
     */
    public WebConnection(HttpServletRequest request, InputStream in, OutputStream out) {
        this.localAddress = request.getLocalAddr();
        this.localPort = request.getLocalPort();
        this.remoteAddress = request.getRemoteAddr();
        this.remotePort = request.getRemotePort();
        this.scheme = request.getScheme();
        this.in = in;
        this.out = out;
    }

    @Override
    public String getRemoteAddress() {
        return this.remoteAddress;
    }

    @Override
    public int getRemotePort() {
        return this.remotePort;
    }

    @Override
    public String getLocalAddress() {
        return this.localAddress;
    }

    @Override
    public int getLocalPort() {
        return this.localPort;
    }

    @Override
    public long getTimeout() throws IOException {
        // There is no timeout to report or change: both timeout accessors throw the same
        // IOException on every call.
        throw new IOException(constants[1]);
    }

    public void setTimeout(long timeout) throws IOException {
        throw new IOException(constants[1]);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.in != null) {
            return this.in;
        }
        throw new IOException(constants[1]);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (this.out != null) {
            return this.out;
        }
        throw new IOException(constants[1]);
    }

    @Override
    public boolean isProtected() {
        // Compares the scheme captured at construction with constants[0], ignoring case. A null
        // scheme gives false.
        return constants[0].equalsIgnoreCase(this.scheme);
    }

    /**
     * close releases nothing, and isClosed reports false even after close has been called.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 98);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char i;
        int n = chars.length;
        for (int i2 = 0; (n = n) > i2; ++i2) {
            int n2 = i2;
            i = chars[n2];
            int n3 = i2 % 5;
            int n4 = 98;
            while (true) {
                switch (n3) {
                    case 0: {
                        n4 = 84;
                        break;
                    }
                    case 1: {
                        n4 = 8;
                        break;
                    }
                    case 2: {
                        n4 = 18;
                        break;
                    }
                    case 3: {
                        n4 = 65;
                        break;
                    }
                }
                break;
            }
            chars[n2] = (char)(i ^ n4);
        }
        return new String(chars).intern();
    }

    static {
        String[] stringArray = new String[2];
        stringArray[0] = WebConnection.xorDecode(WebConnection.toXorChars(""));
        stringArray[1] = WebConnection.xorDecode(WebConnection.toXorChars(""));
        constants = stringArray;
    }
}
