package com.elrorio.inet.listing;

import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * <p>Socket connection to remote host using TCP protocol, directly or through a proxy</p>
 */
public class TcpConnection implements Connection2 {
    private Socket socket;
    private ServerSocket serverSocket;
    private boolean compressionEnabled = false;
    private DeflaterOutputStream outputCompressor = null;
    private InflaterInputStream inputDecompressor = null;
    private int localPort = -1;
    private int localBindPort = -1;

    /**
     * Opens a server socket on the local host.<br>
     *
     * @param localPort the port on the local host listening for connections
     * @param backlog   the maximum queue length of incoming connections
     * @param timeout   the number of milliseconds accept blocks.
     */
    public void openServer(int localPort, int backlog, int timeout)
            throws ProtocolException {
        requireDisconnected();
        try {
            serverSocket = ServerSocketUtil.createServerSocket(localPort,
                    backlog);
            serverSocket.setSoTimeout(timeout);
        }
        catch (Exception e) {
            throw new ProtocolException(e.getMessage(), e);
        }
        return;
    }

    /**
     * @return the server socket used by this object
     */
    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Accepts a socket connection to this open server socket
     *
     * @param timeout     socket timeout. specify 0 for unlimited timeout
     * @param soLingerSec socket "linger" timeout
     */
    public void accept(int timeout, int soLingerSec) throws ProtocolException {
        requireServerSocket();
        requireDisconnected();
        try {
            socket = serverSocket.accept();
            socket.setSoTimeout(timeout);
            if (soLingerSec > 0) {
                socket.setSoLinger(true, soLingerSec);
            }
            else {
                socket.setSoLinger(false, 0);
            }
        }
        catch (IOException exception) {
            throw new ProtocolException(exception.getMessage(), exception);
        }
    }

    /**
     * Opens a client side connection.
     *
     * @param host          the remote host.
     * @param port          the port on the remote host you want to connect with
     * @param connectTmo    connection timeout in milliseconds
     * @param soLingerSec   socket "linger" timeout
     */
    public void connect(String host, int port, int connectTmo, int soLingerSec)
            throws ProtocolException {
        requireDisconnected();
        try {
            socket = TimedSocket.getSocket(host, port, connectTmo, localPort,
                    localBindPort);
            socket.setSoTimeout(connectTmo);
            if (soLingerSec > 0) {
                socket.setSoLinger(true, soLingerSec);
            }
            else {
                socket.setSoLinger(false, 0);
            }
        }
        catch (Exception exception) {
            throw new ProtocolException(exception.getMessage(), exception);
        }
    }

    /**
     * Opens a socket by using a proxy server
     *
     * @param host      the remote host.
     * @param port      the port on the remote host you want to connect with
     * @param connectTo connection timeout in milliseconds
     * @param soLingerSec   socket "linger" timeout
     * @param proxyServer proxy server host
     * @param proxyPort   proxy server port
     * @param proxyUid    proxy server user name
     * @param proxyPwd    proxy server password
     * @param proxyType   proxy server type
     */
    public void connectThroughProxy(String host, int port, int connectTo,
                                    int soLingerSec, String proxyServer, int proxyPort, String proxyUid,
                                    String proxyPwd, String proxyType) throws ProtocolException {
        requireDisconnected();
        try {
            socket = TimedSocket.getSocket(host, port, connectTo, proxyServer,
                    proxyPort, proxyUid, proxyPwd, proxyType);
            socket.setSoTimeout(connectTo);
            if (soLingerSec > 0) {
                socket.setSoLinger(true, soLingerSec);
            }
            else {
                socket.setSoLinger(false, 0);
            }
        }
        catch (Exception exception) {
            throw new ProtocolException(exception.getMessage(), exception);
        }
    }

    /**
     * Closes the connection. Never fails
     */
    public void close() {
        closeStreams();
        closeServerSocket();
        closeSocket();
    }

    /**
     * @return true if connected to a remote host, false otherwise
     */
    public boolean isConnected() {
        return socket != null;
    }

    /**
     * @return the stream from remote host
     * @throws ProtocolException if the stream cannot be obtained
     */
    public InputStream getInputStream() throws ProtocolException {
        requireConnected();
        try {
            if (!compressionEnabled) {
                return socket.getInputStream();
            }
            else {
                inputDecompressor = new InflaterInputStream(socket
                        .getInputStream());
                return inputDecompressor;
            }
        }
        catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    /**
     * @return the stream to remote host
     * @throws ProtocolException if the stream cannot be obtained
     */
    public OutputStream getOutputStream() throws ProtocolException {
        requireConnected();
        try {
            if (!compressionEnabled) {
                return socket.getOutputStream();
            }
            else {
                outputCompressor = new DeflaterOutputStream(socket
                        .getOutputStream());
                return outputCompressor;
            }
        }
        catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    /**
     * @return the hostname of the local machine
     */
    public String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
            return "";
        }
    }

    /**
     * Turn compression on/off
     *
     * @param enabled true (compression on), false (compression off) off by
     *                default
     */
    public void setCompressionEnabled(boolean enabled) {
        compressionEnabled = enabled;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setLocalBindPort(int localBindPort) {
        this.localBindPort = localBindPort;
    }

    /**
     * Closes server socket, if any opened. Never fails
     */
    private void closeServerSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        }
        catch (IOException ignore) {
            return;
        }
        finally {
            serverSocket = null;
        }
    }

    /**
     * Closes socket, if any opened. Never fails
     */
    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        }
        catch (IOException ignore) {
            return;
        }
        finally {
            socket = null;
        }
    }

    /**
     * Closes the streams if compression is enabled
     */
    private void closeStreams() {
        if (compressionEnabled && outputCompressor != null) {
            try {
                outputCompressor.finish();
                outputCompressor.close();
            }
            catch (Exception e) {
            }
            outputCompressor = null;
        }
        else if (compressionEnabled && inputDecompressor != null) {
            try {
                inputDecompressor.close();
            }
            catch (Exception e) {
            }
            inputDecompressor = null;
        }
    }

    private void requireServerSocket() {
        if (serverSocket == null) {
            throw new IllegalStateException(messages[2]);
        }
    }

    private void requireConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(messages[0]);
        }
    }

    private void requireDisconnected() {
        if (isConnected()) {
            throw new IllegalStateException(messages[1]);
        }
    }

    private static final String[] messages =
            new String[]{fromXorChars(toXorChars("")),
                    fromXorChars(toXorChars("")),
                    fromXorChars(toXorChars(""))};

    private static char[] toXorChars(String key) {
        char[] array = key.toCharArray();
        if (array.length == 1) {
            array[0] ^= 'n';
        }
        return array;
    }

    private static String fromXorChars(char[] array) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            array[i] ^= i % 5 == 0 ? 'p'
                    : i % 5 == 1 ? 'I'
                    : i % 5 == 2 ? '9'
                    : i % 5 == 3 ? 'j' : 'n';
        }
        return new String(array).intern();
    }
}
