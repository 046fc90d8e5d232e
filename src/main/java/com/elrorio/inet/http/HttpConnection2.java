/*
 * Opens one socket per request, writes the request, reads the whole response into memory and wraps
 * it as a MailMessage. execute stores the request in currentRequest, which connect, disconnect and
 * the event helpers read, and dispatches by method name to sendRequest or sendChunkedRequest. Both
 * of them connect, send, read to end of stream, and set the parsed status code and reason through
 * setPriority and setSubject, then disconnect in finally. Listeners get a status event on connect,
 * progress events while writing and reading, and a debug event on disconnect. Construction throws
 * RuntimeException when LicenseChecker reports the licence as not valid.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpConnection2
    implements Serializable
{

    /**
     * Passed to TimedSocket and also set as the socket read timeout; zero or less skips
     * setSoTimeout.
     */
    protected int timeout;
    /**
     * Being transient, this field and debugStream are not restored by deserialization, so a
     * deserialized instance holds null here.
     */
    protected transient Vector listeners;
    protected HttpRequest currentRequest;
    protected transient Socket socket;
    protected transient InputStream input;
    protected transient OutputStream output;
    protected boolean debug;
    private transient PrintStream debugStream;
    /**
     * Block size for body writes in sendChunkedRequest; one progress event fires per block.
     */
    private int writeChunkSize;
    /**
     * Size of the read buffer, allocated anew for each request.
     */
    private int readBufferSize;
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Despite its name, used only as the default value of proxyRealm.
     */
    private static final String DEFAULT_PROXY_HOST;
    /**
     * Null means a direct connection, unless the request carries its own proxy.
     */
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyRealm;
    private static final String literals[];

    static 
    {
        DEFAULT_PROXY_HOST = unscramble(toScrambledChars(""));
        literals = (new String[] {
            unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))
        });
    }

    public HttpConnection2()
    {
        listeners = new Vector();
        debugStream = System.out;
        writeChunkSize = 1024;
        readBufferSize = 1024;
        proxyHost = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyUser = null;
        proxyPassword = null;
        proxyRealm = DEFAULT_PROXY_HOST;
        LicenseChecker licensechecker = new LicenseChecker();
        if(!licensechecker.isValid())
            throw new RuntimeException(licensechecker.getMessages());
    }

    protected String getUrl()
    {
        return currentRequest.getUrl();
    }

    protected String getProxyHost()
    {
        return proxyHost;
    }

    protected int getProxyPort()
    {
        return proxyPort;
    }

    /**
     * The value of a Basic proxy authorization header, or null where no proxy user is set.
     */
    protected String getProxyAuthorization()
    {
        if(proxyUser == null)
            return null;
        // A null password becomes empty, so user "u" encodes "u:".
        String credentials = proxyUser + ":" + (proxyPassword == null ? "" : proxyPassword);
        return "Basic " + new String(new com.elrorio.inet.util.Base64().encode(credentials.getBytes()));
    }

    protected void connect()
        throws IOException
    {
        int flag = HttpException.branchFlag;
        synchronized(this)
        {
            URLParser urlparser = new URLParser(currentRequest.getUrl());
            String s = urlparser.getHost();
            int i = urlparser.getPort();
            // A port of -1, meaning none is given in the URL, falls back to 80.
            if(i == -1)
                i = 80;
            boolean connected = false;
            // Requests without their own proxy connect directly, or through proxyHost when one is
            // set. Otherwise the second block opens the socket from the request's getProxy() and
            // getTimeout().
            if(currentRequest.getProxy() == null)
            {
                if(proxyHost == null)
                {
                    socket = TimedSocket.getSocket(s, i, timeout);
                    if(flag != 0)
                        socket = TimedSocket.getSocket(s, i, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyRealm);
                } else
                {
                    socket = TimedSocket.getSocket(s, i, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyRealm);
                }
                if(timeout > 0)
                    socket.setSoTimeout(timeout);
                output = socket.getOutputStream();
                input = socket.getInputStream();
                // Marks the direct path as done, so the request-proxy block below is skipped.
                connected = flag == 0;
            }
            if(!connected)
            {
                if(proxyHost == null)
                {
                    socket = TimedSocket.getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout);
                    if(flag != 0)
                        socket = TimedSocket.getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyRealm);
                } else
                {
                    socket = TimedSocket.getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyRealm);
                }
                if(timeout > 0)
                    socket.setSoTimeout(timeout);
                output = socket.getOutputStream();
                input = socket.getInputStream();
            }
            // The status event fires only after both streams are open.
            fireStatus(currentRequest.getUrl());
        }
    }

    protected void disconnect()
    {
        synchronized(this)
        {
            try
            {
                // If close fails, the socket is set to null; listeners still get the debug event
                // with the URL in either case.
                socket.close();
            }
            catch(Exception _ex)
            {
                socket = null;
            }
            finally
            {
                fireMessage(currentRequest.getUrl());
            }
        }
    }

    public synchronized void addListener(HttpListener httplistener)
    {
        listeners.addElement(httplistener);
    }

    public synchronized void removeListener(HttpListener httplistener)
    {
        listeners.removeElement(httplistener);
    }

    protected void fireStatus(String s)
    {
        int i = HttpException.branchFlag;
        Vector vector = new Vector();
        MessageEvent messageevent = new MessageEvent(this, s);
        synchronized(this)
        {
            // Dispatch iterates over a clone taken under the lock, so listeners added or removed
            // during the callbacks do not change this round.
            vector = (Vector)listeners.clone();
        }
        for(int j = 0; j < vector.size(); j++)
        {
            HttpListener httplistener = (HttpListener)vector.elementAt(j);
            httplistener.onMessage(messageevent);
            if(i != 0)
                break;
        }

    }

    protected void fireProgress(String s, long l, int j)
    {
        int i = HttpException.branchFlag;
        Vector vector = new Vector();
        // l is the byte count so far; j is 1 while the request is written and 0 while the response
        // is read.
        ProgressEvent progressevent = new ProgressEvent(this, s, l, j);
        synchronized(this)
        {
            vector = (Vector)listeners.clone();
        }
        for(int k = 0; k < vector.size(); k++)
        {
            HttpListener httplistener = (HttpListener)vector.elementAt(k);
            httplistener.onProgress(progressevent);
            if(i != 0)
                break;
        }

    }

    protected void fireMessage(String s)
    {
        int i = HttpException.branchFlag;
        Vector vector = new Vector();
        DebugEvent debugevent = new DebugEvent(this, s);
        synchronized(this)
        {
            vector = (Vector)listeners.clone();
        }
        for(int j = 0; j < vector.size(); j++)
        {
            HttpListener httplistener = (HttpListener)vector.elementAt(j);
            httplistener.onDebug(debugevent);
            if(i != 0)
                break;
        }

    }

    protected MailMessage sendChunkedRequest(HttpRequest httprequest)
        throws HttpException
    {
        int i = HttpException.branchFlag;
        Object obj = null;
        try
        {
            connect();
            // The header and literals[2] go out in one write; the body follows in blocks with no
            // added framing.
            String s = httprequest.getRequestHeader() + literals[2];
            output.write(s.getBytes());
            byte abyte0[] = httprequest.getBody();
            int j = abyte0.length;
            int l = 0;
            // Writes the body in blocks of writeChunkSize, reporting progress after each block.
            while(l < j)
            {
                // A 2500-byte body with a block size of 1024 is written as 1024, 1024 and 452,
                // with progress at 1024, 2048 and 2500. An empty body writes nothing and fires no
                // progress event.
                if(j - l >= writeChunkSize)
                {
                    output.write(abyte0, l, writeChunkSize);
                    l += writeChunkSize;
                    fireProgress(httprequest.getUrl(), l, 1);
                    if(i == 0)
                        continue;
                    int k = AbstractEvent.counter;
                    k++;
                    AbstractEvent.counter = k;
                }
                output.write(abyte0, l, j - l);
                l += j - l;
                fireProgress(httprequest.getUrl(), l, 1);
                if(i != 0)
                    break;
            }
            output.flush();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            // Only the first line is read as the status line; everything after it is taken from
            // input as raw bytes.
            String s1 = (new LineReader(input)).readLine();
            debugPrint(literals[3]);
            debugPrint(s1);
            byte abyte1[] = new byte[readBufferSize];
            int i1 = 0;
            long l1 = 0L;
            // Reads until the server closes the stream, so a connection left open blocks here
            // until the socket timeout, if one is set.
            while((i1 = input.read(abyte1)) != -1)
            {
                bytearrayoutputstream.write(abyte1, 0, i1);
                l1 += i1;
                fireProgress(httprequest.getUrl(), l1, 0);
                if(i != 0)
                    break;
            }

            byte abyte2[] = bytearrayoutputstream.toByteArray();
            debugPrint(literals[5]);
            debugPrint(new String(abyte2));
            MailMessage httpresponse = new MailMessage(abyte2);
            debugPrint(literals[7]);
            httpresponse.setPriority(parseStatusCode(s1));
            debugPrint(literals[4]);
            httpresponse.setSubject(parseStatusMessage(s1));
            debugPrint(literals[6]);
            return httpresponse;
        }
        catch(Exception exception)
        {
            // Every failure, including a status line that will not parse, is rethrown as
            // HttpException with the cause kept.
            throw new HttpException(exception.getMessage(), exception);
        }
        finally
        {
            disconnect();
        }
    }

    protected MailMessage sendRequest(HttpRequest httprequest)
        throws HttpException
    {
        int i = HttpException.branchFlag;
        Object obj = null;
        MailMessage httpresponse;
        try
        {
            connect();
            // Header, literals[2] and body go out in three writes; unlike the chunked path, no
            // progress events fire while writing.
            String s = httprequest.getRequestHeader();
            debugPrint(s);
            output.write(s.getBytes());
            output.write(literals[2].getBytes());
            output.write(httprequest.getBody());
            output.flush();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            String s1 = (new LineReader(input)).readLine();
            byte abyte1[] = new byte[readBufferSize];
            int k = 0;
            long l = 0L;
            while((k = input.read(abyte1)) != -1)
            {
                bytearrayoutputstream.write(abyte1, 0, k);
                l += k;
                fireProgress(httprequest.getUrl(), l, 0);
                if(i != 0)
                    break;
            }

            httpresponse = new MailMessage(bytearrayoutputstream.toByteArray());
            httpresponse.setPriority(parseStatusCode(s1));
            httpresponse.setSubject(parseStatusMessage(s1));
        }
        catch(Exception exception)
        {
            throw new HttpException(exception.getMessage(), exception);
        }
        finally
        {
            disconnect();
        }
        if(AbstractEvent.counter != 0)
            HttpException.branchFlag = i + 1;
        return httpresponse;
    }

    /**
     * Returns the second space-separated token as a number, so "HTTP/1.1 302 Found" gives 302, and
     * a null line gives -1. Too few tokens or a token that is not a number throws, and the callers
     * wrap that in HttpException.
     */
    private static int parseStatusCode(String s)
    {
        int i = -1;
        if(s != null)
        {
            StringTokenizer stringtokenizer = new StringTokenizer(s, " ");
            stringtokenizer.nextToken();
            i = Integer.parseInt(stringtokenizer.nextToken());
        }
        return i;
    }

    private static String parseStatusMessage(String s)
    {
        String s1 = null;
        try
        {
            if(s != null)
            {
                StringTokenizer stringtokenizer = new StringTokenizer(s, " ");
                stringtokenizer.nextToken();
                stringtokenizer.nextToken();
                // nextToken("") switches to an empty delimiter set and returns the rest of the
                // line, so "Not Found" keeps its inner space. A missing reason gives null, because
                // the exception is swallowed.
                s1 = stringtokenizer.nextToken("").trim();
            }
        }
        catch(Exception _ex) { }
        return s1;
    }

    public MailMessage execute(HttpRequest httprequest)
        throws HttpException
    {
        synchronized(this)
        {
            // Must be set before dispatch, because connect and disconnect read the URL from it.
            currentRequest = httprequest;
            if(httprequest.getMethod().equals(literals[1]))
                return sendRequest(httprequest);
            // The method names are compared with case; only literals[0] takes the chunked path,
            // and every other method uses sendRequest.
            if(httprequest.getMethod().equals(literals[0]))
                return sendChunkedRequest(httprequest);
            else
                return sendRequest(httprequest);
        }
    }

    public MailMessage download(HttpRequest httprequest, File file)
        throws HttpException
    {
        MailMessage httpresponse = null;
        synchronized(this)
        {
            Object obj = null;
            try
            {
                httpresponse = execute(httprequest);
                // The whole body is already in memory; an existing file is overwritten, and any
                // failure, including one from execute, is wrapped again as HttpException.
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                fileoutputstream.write(httpresponse.getBody());
                fileoutputstream.close();
            }
            catch(Exception exception)
            {
                throw new HttpException(exception.getMessage(), exception);
            }
        }
        return httpresponse;
    }

    private void debugPrint(String s)
    {
        if(debug)
            debugStream.println(s);
    }

    public PrintStream getDebugStream()
    {
        return debugStream;
    }

    public void setDebugStream(PrintStream printstream)
    {
        debugStream = printstream;
    }

    public void setDebug(boolean flag)
    {
        debug = flag;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setTimeout(int i)
    {
        timeout = i;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public int getWriteChunkSize()
    {
        return writeChunkSize;
    }

    public void setWriteChunkSize(int i)
    {
        // No check is made; the value is used on the next chunked send.
        writeChunkSize = i;
    }

    public int getReadBufferSize()
    {
        return readBufferSize;
    }

    public void setReadBufferSize(int i)
    {
        readBufferSize = i;
    }

    public void setProxyCredentials(String s, String s1)
    {
        proxyUser = s;
        proxyPassword = s1;
    }

    public void setProxy(String s, int i)
    {
        proxyHost = s;
        proxyPort = i;
    }

    public void setProxyRealm(String s)
    {
        proxyRealm = s;
    }

    /**
     * Puts the proxy settings back to their defaults; the change takes effect at the next connect.
     */
    public void resetProxy()
    {
        setProxyCredentials((String)null, (String)null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyRealm(DEFAULT_PROXY_HOST);
    }

    private static char[] toScrambledChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character input is changed here; longer inputs pass through as they are.
        if(ac.length == 1)
            ac[0] ^= 0x75;
        return ac;
    }

    // Decodes an obfuscated string literal.
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++)
        {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int key;
            switch(j % 5)
            {
            case 0:
                key = 104;
                break;

            case 1:
                key = 74;
                break;

            case 2:
                key = 126;
                break;

            case 3:
                key = 86;
                break;

            default:
                key = 117;
                break;
            }
            // Each character is changed in place in the given array, with a key chosen by its
            // index modulo 5.
            ac2[k] = (char)(c ^ key);
        }

        return (new String(ac1)).intern();
    }
}
