package com.elrorio.inet.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A client socket connection to a mail server, direct or through a proxy (SOCKS, or an HTTP proxy
 * that is asked to CONNECT). The socket can be replaced by a secured one over the same connection.
 */
public class Connection2 {
    protected final String host;
    protected final int port;
    protected final int connectTimeout;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    private int soTimeout;
    private Socket socket;

    public Connection2(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyCredentials(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /** Opens the socket to the server, through the proxy when one is set. */
    public void connect() throws IOException {
        Socket s;
        if (proxyHost == null) {
            s = new Socket();
            s.connect(new InetSocketAddress(host, port), connectTimeout);
        } else if (proxyType != null && proxyType.toUpperCase().startsWith("SOCKS")) {
            s = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, proxyPort)));
            s.connect(InetSocketAddress.createUnresolved(host, port), connectTimeout);
        } else {
            s = new Socket();
            s.connect(new InetSocketAddress(proxyHost, proxyPort), connectTimeout);
            tunnel(s);
        }
        s.setSoTimeout(soTimeout);
        socket = s;
    }

    /** Asks an HTTP proxy to CONNECT to the server; fails unless it answers 2xx. */
    private void tunnel(Socket s) throws IOException {
        StringBuilder request = new StringBuilder("CONNECT " + host + ":" + port + " HTTP/1.0\r\n");
        if (proxyUser != null) {
            String token = proxyUser + ":" + (proxyPassword == null ? "" : proxyPassword);
            request.append("Proxy-Authorization: Basic ")
                .append(Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.ISO_8859_1))).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = s.getOutputStream();
        out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String status = in.readLine();
        if (status == null || status.split(" ").length < 2 || !status.split(" ")[1].startsWith("2")) {
            s.close();
            throw new IOException(String.valueOf(status));
        }
        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
        }
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public Socket getSocket() {
        return socket;
    }

    /** Replaces the socket, e.g. by a secured one layered over it. */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
