/*
 * Makes one blocking TCP connection attempt on its own thread, either directly, bound to a local
 * address, or through a JSch HTTP or SOCKS5 proxy. The constructors only store the target,
 * timeout, buffer sizes and proxy settings. setSleepThread must be called before start, because
 * run ends by calling setStop(true) on that SleepThread to tell the waiting caller that an outcome
 * exists. Refused connections are retried until running is cleared, while any other failure is
 * kept as an IOException. isConnected, isError, getSocket and getException then report what run
 * left behind.
 */
package com.elrorio.inet.util;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Invokes the call to connect the socket so that the exit from this
 * call necessarily shuts down the connection attempt.
 */
class SocketThread extends Thread
{
    /**
     * Volatile not needed for constructors, but is for other methods.
     */
	private volatile Socket connection = null;
	
	/**
	 * The constructors set either inet or host; getSocketUsingProxy uses host only when inet is
	 * null.
	 */
	private InetAddress inet = null;
	private int port = 0;
    private IOException exception = null;
    /**
     * Here the timeout is only passed to the proxy connect; the direct Socket constructors in run
     * do not receive it.
     */
    private int timeout = 0;
    /**
     * A non-null local address selects the bind-to-local branch in run, which ignores every proxy
     * setting.
     */
    private InetAddress local = null;
	private int localPort = 0;
    /**
     * Cleared by run on success or on a non-refusal failure, or from outside through
     * setRunning(false) to end the refused-connection retry loop.
     */
    private boolean running = false;

	/**
	 * -1 leaves the platform default; setBufferSizes applies only values above zero.
	 */
	private int sendBuffer = -1;
	private int receiveBuffer = -1;

	private boolean useProxy = false;
	private String proxyHostname;
	private int proxyPort = 1080;
	private String proxyUsername;
	private String proxyPassword;
	/**
	 * Defaults to the same entry that getSocketUsingProxy maps to SOCKS5.
	 */
	private String proxyType = strings[0];
	private String host = null;

	private SleepThread sleepThread = null;
    private static final String[] strings = {
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars(""))
                                             };
    
    
	public SocketThread(InetAddress inet, int port, int timeout)
	{
		this.inet = inet;
		this.port = port;
		this.timeout = timeout;
	}

	public SocketThread(String host, int port, int timeout)
	{
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}

	public SocketThread(InetAddress inet, int port, int timeout, int sendBuffer, int receiveBuffer)
	{
		this.inet = inet;
		this.port = port;
		this.timeout = timeout;
        
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
    }
    
	public SocketThread(InetAddress inet, int port, InetAddress local, int localPort, int timeout)
	{
		this.inet = inet;
		this.port = port;
        this.local = local;
		this.localPort = localPort;
		this.timeout = timeout;
	}
    
	public SocketThread(InetAddress inet, int port, InetAddress local, int localPort, int timeout, int sendBuffer, int receiveBuffer)
	{
		this.inet = inet;
		this.port = port;
        this.local = local;
		this.localPort = localPort;
		this.timeout = timeout;
		this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
	}

	public SocketThread(InetAddress inet, int port, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType)
	{
		this(inet, port, timeout);
		useProxy = true;
		this.proxyHostname = proxyHostname;
		this.proxyUsername = proxyUsername;
		this.proxyPort = proxyPort;
		this.proxyPassword = proxyPassword;
		this.proxyType = proxyType;
	}

	public SocketThread(String hostname, int port, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType)
	{
		this(hostname, port, timeout);
		useProxy = true;
		this.proxyHostname = proxyHostname;
		this.proxyUsername = proxyUsername;
		this.proxyPort = proxyPort;
		this.proxyPassword = proxyPassword;
		this.proxyType = proxyType;
	}

    /**
     * It wouldn't make sense for this to be started without being directly
     * locked against the SleepThread, so the constructor doesn't do it.
     * <I>Instead only unlock the sleepThread when result is reached.</i>
     */
	@Override
	public void run()
	{
		Socket s = null;

		running = true;
		while (running)
		{
			try
			{
				if (local == null) 
				{
					if (!useProxy)
					{
						s = new Socket (inet, port);
					}
					else
					{
						s = getSocketUsingProxy();
					}
					// A null socket means the proxy connect failed and its exception was
					// swallowed, so the loop tries again while running stays true.
					if (s == null)
					{
						continue;
					}
					setBufferSizes(s);
					running = false;
				}
				else
				{
					s = new Socket(inet, port, local, localPort);
					setBufferSizes(s);
					running = false;
				}
			}
			catch (ConnectException ex)
			{
				//connection refused: keep retrying until stopped
			}
			catch (IOException ex)
			{
				// Any IOException other than a refusal is final: it is stored for getException and
				// the loop stops.
				exception = ex;
				running = false;
				break;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Wraps non-IO failures, such as an unknown proxy type, so callers only ever see
				// an IOException carrying the original message.
				exception = new IOException(ex.getMessage());
				running = false;
				break;
			}
		}	

		// Published before setStop so the waiter, which polls the sleep thread, finds the socket
		// when it checks isConnected; it stays null after a failure or after being stopped.
		connection = s;
        // Requires setSleepThread to have been called before start, or this throws
        // NullPointerException.
        sleepThread.setStop(true);
    }

	public Socket getSocketUsingProxy() throws Exception
	{
		Proxy proxy = null;
		Socket s = null;
		if (proxyType == null)
		{
			// A null type falls back to the SOCKS5 entry and is stored back in the field.
			proxyType = strings[0];
		}

		if (proxyType.equals(strings[1]))
		{
			ProxyHTTP http = new ProxyHTTP(proxyHostname, proxyPort);
			http.setUserPasswd(proxyUsername, proxyPassword);
			proxy = http;
		}
		else if (proxyType.equals(strings[0]))
		{
			ProxySOCKS5 socks = new ProxySOCKS5(proxyHostname, proxyPort);
			socks.setUserPasswd(proxyUsername, proxyPassword);
			proxy = socks;
		}
		else
		{
			// In run this lands in the generic Exception branch and becomes the stored
			// IOException.
			throw new Exception(strings[2]);
		}
					
		String hostname;
		if (inet == null)
		{
			hostname = host;
		}
		else
		{
			hostname = inet.getHostAddress();
		}

		try
		{
			// Any failure here is swallowed and null is returned, so run retries, while the
			// non-threaded proxy path in TimedSocket turns null into an exception.
			proxy.connect(null, hostname, port, timeout);
			s = proxy.getSocket();
		}
		catch (Exception e) {}
		return s;
	}

    /*
    Connection information.
    */

    public boolean isConnected()
	{
		return connection != null;
	}


    public boolean isRunning()
    {
        return running;
    }


    /**
     * Passing false stops the retry loop once the current blocking attempt returns.
     */
    public void setRunning(boolean b)
    {
        running = b;
    }


    public boolean isError()
    {
        return exception != null;
    }


    public Socket getSocket()
    {
        return connection;
    }


    public IOException getException()
    {
        return exception;
    }

    /**
     * Sets the send/receive buffers if defined
     * @param s the instantiated socket
     * @throws SocketException
     */
    private void setBufferSizes(Socket s) throws SocketException
    {
        // Applied after connecting, since this socket was created already connected.
        if (sendBuffer > 0)
        {
            s.setSendBufferSize(sendBuffer);
        }

        if (receiveBuffer > 0)
        {
            s.setReceiveBufferSize(receiveBuffer);
        }
    }
    
    /**
     * Must be called before start; run signals completion through this object.
     */
    void setSleepThread(SleepThread s)
    {
        sleepThread = s;
    }
    
    /********************************************************************************************
     * 
     *          ENCODING/DECODING CODE
     * 
     ********************************************************************************************/

    private static char[] toXorChars(String s)
    {
        // Only a one-character input is XORed here; longer inputs are returned unchanged for
        // decode.
        char[] a = s.toCharArray();
        if (a.length == 1) 
        { 
            a[0] ^= 0x46;
        }
        return a;
    }
    
    /**
     * XORs each character with one of five keys chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] a) 
    {
        char c;
        int len = a.length;
        for (int i=0; i < len; i++) 
        {
            c = a[i];
            switch (i%5) 
            { 
                case 0 : c = (char)(c^(char)0xB); break;
                case 1 : c = (char)(c^(char)0x5B); break;
                case 2 : c = (char)(c^(char)0x26); break;
                case 3 : c = (char)(c^(char)0x58); break;
                default: c = (char)(c^(char)0x46);
            } 
            a[i] = c;
        } 
        return new String(a).intern();
    }

}
