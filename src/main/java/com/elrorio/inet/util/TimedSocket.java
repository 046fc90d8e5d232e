package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Helper to create a socket with a specified timeout
 */
public class TimedSocket
{
	private static final String[] strings = {
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars(""))
	};

	/**
	 * Returns a socket with a specified connect timeout and explicit local address binding
	 */
	public static Socket getSocket(InetAddress inet, int port, InetAddress localIp, int localPort, int timeout) throws IOException
	{
		Socket ret;
		if (versionWithThreads(System.getProperty(strings[0])))
		{
			SocketThread thread = new SocketThread(inet, port, localIp, localPort, timeout);
			ret = waitForANewSocket(timeout, thread);
			thread = null;
		}
		else
		{
		    ret = createSpecialSocket(inet, port, timeout, 0, 0, localIp, localPort);
		}
		return ret;
	}

    /**
	 * Determines, if the current version of Java works for multithreading
	 *
	 * @return true if current version works OK for multithreading
	 */
	private static boolean versionWithThreads(String version)
	{
		boolean result = false;
		if (version.startsWith(strings[4]) ||
			version.startsWith(strings[3]) ||
			version.startsWith(strings[1]) ||
			version.startsWith(strings[2]))
		{
			result = true;
		}
		return result;
	}


    /**
	 * Returns a socket with a specified connect timeout, send and recieve buffers and explicit local address binding
	 */
	public static Socket getSocket(InetAddress inet, int port, InetAddress localIp, int localPort, int timeout, int sendBuffer, int receiveBuffer) throws IOException
	{
		Socket ret;
		if (versionWithThreads(System.getProperty(strings[0])))
		{
			SocketThread thread = new SocketThread(inet, port, localIp, localPort, timeout, sendBuffer, receiveBuffer);
			ret = waitForANewSocket(timeout, thread);
			thread = null;
		}
		else
		{
		    ret = createSpecialSocket(inet, port, timeout, sendBuffer, receiveBuffer, localIp, localPort);
		}
		return ret;
	}
    
    /**
	 * Returns a socket with a specified connect timeout.
	 */
	public static Socket getSocket(InetAddress inet, int port, int timeout) throws IOException
	{

	    Socket ret;
		if (versionWithThreads(System.getProperty(strings[0])))
		{
			SocketThread thread = new SocketThread(inet, port, timeout);
			ret = waitForANewSocket(timeout, thread);
			thread = null;
		}
		else
		{
		    ret = createSpecialSocket(inet, port, timeout, 0, 0, null, 0);
		}

		return ret;
	}
	
	/**
	 * Starts the connecting thread and waits until it connects, fails or the timeout expires.
	 */
	private static Socket waitForANewSocket(int timeout, SocketThread thread) throws IOException
	{
	    SleepThread sleep = new SleepThread(false, timeout);
		thread.setSleepThread(sleep);
		thread.start();
		sleep.start();
		Socket result = null;
		//Semaphore-style wait for SleepThread
		while (!sleep.getStop());
		//wait for one of three events:
		//      connection
        if (thread.isConnected())
        {
            result = thread.getSocket();
            sleep = null; thread = null;
        }
        //      error
        else if (thread.isError())
        {
            IOException eek = thread.getException();
            thread.setRunning(false);
            thread = null; sleep = null;
            throw eek;
        }
        //      or timeout
        else
        {
            thread.setRunning(false);
            thread = null; sleep = null;
            throw new InterruptedIOException (strings[11] + timeout + strings[12]);
        }
        return result;
	}

    /**
	 * Returns a socket with a specified connect timeout with specified send and receive buffer
	 */
	public static Socket getSocket(InetAddress inet, int port, int timeout, int sendBuffer, int receiveBuffer) throws IOException
	{
		Socket ret;
		if (versionWithThreads(System.getProperty(strings[0])))
		{
			SocketThread thread = new SocketThread(inet, port, timeout, sendBuffer, receiveBuffer);
			ret = waitForANewSocket(timeout, thread);
			thread = null;
		}
		else
		{
		    ret = createSpecialSocket(inet, port, timeout, sendBuffer, receiveBuffer, null, 0);
		}

		return ret;
	}

	/**
	 * Returns a socket with a specified connect timeout using proxy.
	 */
	public static Socket getSocket(String hostname, int port, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) throws IOException
	{
		Socket ret;
		if (versionWithThreads(System.getProperty(strings[0])))
		{
			SocketThread thread;
			try
			{
				InetAddress inet = InetAddress.getByName(hostname);
				thread = new SocketThread(inet, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
			}
			catch (Exception e)
			{
				thread = new SocketThread(hostname, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
			}
			ret = waitForANewSocket(timeout, thread);
            thread = null;
		}
		else
		{
			//Connect through the proxy directly on the calling thread
			InetAddress inet = InetAddress.getByName(hostname);
			SocketThread thread = new SocketThread(inet, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
			try
			{
				ret = thread.getSocketUsingProxy();
				if (ret == null)
				{
					throw new Exception(strings[13]);
				}
			}
			catch (Exception e)
			{
				throw new IOException(e.getMessage());
			}
		}
		return ret;

	}

	/**
	 * Creates a socket with a specified connect timeout.
	 */
	public static Socket getSocket(String hostname, int port, int timeout) throws IOException
	{
		//consider: if it's numeric, then create inet immeadiately.
		InetAddress inet = InetAddress.getByName(hostname);
		return TimedSocket.getSocket(inet, port, timeout);
	}

	/**
	 * Creates a socket with a specified connect timeout with specified send and receive buffer.
	 */
	public static Socket getSocket(String hostname, int port, int timeout, int sendBuffer, int receiveBuffer) throws IOException
	{
		//consider: if it's numeric, then create inet immeadiately.
		InetAddress inet = InetAddress.getByName(hostname);
		return TimedSocket.getSocket(inet, port, timeout, sendBuffer, receiveBuffer);
	}

	private static Socket createSpecialSocket(InetAddress inet, int port, int timeout, int sendBuffer, int receiveBuffer, InetAddress localIp, int localPort) throws IOException
	{
		Socket socket = null;
		try
		{
			Class socketType = Class.forName(strings[7]);
			Socket s = (Socket)(socketType.newInstance());

			Class inetType = Class.forName(strings[6]);
			Class[] argTypes = new Class[] {inetType, Integer.TYPE};
			Class authoritativeAddrClass = Class.forName(strings[9]);
			Class[] constructorParams = {authoritativeAddrClass, int.class};
			Class addrClass = Class.forName(strings[8]);

            //first we need to bind the local address - may or may not have specified.
            Constructor aCon = addrClass.getConstructor(constructorParams);
            Object[] aParams = new Object[2];
            if (localIp!=null)
            {
                aParams[0]=localIp;
                aParams[1]=new Integer(localPort);
                Object locAddrobj = aCon.newInstance(aParams);
                Object[] args = {locAddrobj};
                socketType.getMethod(strings[5], new Class[] {inetType}).invoke(s, args);
            }
            aParams[0]=inet;
            aParams[1]=new Integer(port);
			Object addrobj = aCon.newInstance (aParams);
			Object[] args = new Object[] {addrobj, new Integer(timeout)};

			socketType.getMethod(strings[10], argTypes).invoke (s, args);
			if (sendBuffer > 0)
			{
			    s.setSendBufferSize(sendBuffer);
			}
			if (receiveBuffer > 0)
			{
			    s.setReceiveBufferSize(receiveBuffer);
			}
			socket = s;
		}

		catch(Exception e)
		{
			throw new IOException(e.getMessage());
		}
		return socket;

	}
	
    /********************************************************************************************
     * 
     *          ENCODING/DECODING CODE
     * 
     ********************************************************************************************/

    private static char[] toXorChars(String s)
    {
        char[] a = s.toCharArray();
        if (a.length == 1) 
        { 
            a[0] ^= 0x52;
        }
        return a;
    }
    
    private static String decode(char[] a) 
    {
        char c;
        int len = a.length;
        for (int i=0; i < len; i++) 
        {
            c = a[i];
            switch (i%5) 
            { 
                case 0 : c = (char)(c^(char)0x51); break;
                case 1 : c = (char)(c^(char)0x64); break;
                case 2 : c = (char)(c^(char)0xF); break;
                case 3 : c = (char)(c^(char)0x6b); break;
                default: c = (char)(c^(char)0x52);
            } 
            a[i] = c;
        } 
        return new String(a).intern();
    }
}
