package com.elrorio.inet.expect;

import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.ConnectionManager;
import com.elrorio.inet.TerminalSize;
import com.elrorio.inet.security.SshParameters;
import com.elrorio.inet.security.KeyParameters;
import com.elrorio.inet.security.ProxyParameters;
import com.elrorio.inet.security.ProxySocketProvider;
import com.elrorio.inet.security.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class provides the means for opening a connection to a host and managing
 * the session channel used to communicate with it.
 */
public class ConnectionSession
{
	public final static int CODE_1 = 1;
	public final static int CODE_2 = 2;
	public final static int CODE_3 = 3;
	public final static int CODE_4 = 4;
	public final static int CODE_5 = 5;
	public final static int CODE_6 = 6;
	public final static int CODE_20 = 20;
	public final static int CODE_21 = 21;
	public final static int CODE_30 = 30;
	public final static int CODE_31 = 31;
	public final static int CODE_50 = 50;
	public final static int CODE_51 = 51;
	public final static int CODE_52 = 52;
	public final static int CODE_53 = 53;
	public final static int CODE_60 = 60;
	public final static int CODE_80 = 80;
	public final static int CODE_81 = 81;
	public final static int CODE_82 = 82;
	public final static int CODE_90 = 90;
	public final static int CODE_91 = 91;
	public final static int CODE_92 = 92;
	public final static int CODE_93 = 93;
	public final static int CODE_94 = 94;
	public final static int CODE_95 = 95;
	public final static int CODE_96 = 96;
	public final static int CODE_97 = 97;
	public final static int CODE_98 = 98;
	public final static int CODE_99 = 99;
	public final static int CODE_100 = 100;

	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;
	public final static int TYPE_3 = 3;
	public final static int TYPE_4 = 4;
	public final static int TYPE_5 = 5;
	public final static int TYPE_6 = 6;
	public final static int TYPE_7 = 7;
	public final static int TYPE_8 = 8;
	public final static int TYPE_9 = 9;
	public final static int TYPE_10 = 10;
	public final static int TYPE_11 = 11;
	public final static int TYPE_12 = 12;
	public final static int TYPE_13 = 13;
	public final static int TYPE_14 = 14;
	public final static int TYPE_15 = 15;

	public final static String TEXT_1;
	public final static String TEXT_2;
	public final static String TEXT_3;
	public final static String TEXT_4;
	public final static String TEXT_5;
	public final static String TEXT_6;
	public final static String TEXT_7;
	public final static String TEXT_8;
	public final static String TEXT_9;
	public final static String TEXT_10;
	public final static String TEXT_11;
	public final static String TEXT_12;
	public final static String TEXT_13;
	public final static String TEXT_14;
	public final static String TEXT_15;
	public final static String TEXT_16;
	public final static String TEXT_17;
	public final static String TEXT_18;
	public final static String TEXT_19;
	public final static String TEXT_20;
	public final static String TEXT_21;
	public final static String TEXT_22;
	public final static String TEXT_23;
	public final static String TEXT_24;
	public final static String TEXT_25;
	public final static String TEXT_26;
	public final static String TEXT_27;
	public final static String TEXT_28;
	public final static String TEXT_29;
	public final static String TEXT_30;
	public final static String TEXT_31;
	public final static String TEXT_32;
	public final static String TEXT_33;
	public final static String TEXT_34;
	public final static String TEXT_35;
	public final static String TEXT_36;
	public final static String TEXT_37;
	public final static String TEXT_38;
	public final static String TEXT_39;
	public final static String TEXT_40;
	public final static String TEXT_41;
	public final static String TEXT_42;
	public final static String TEXT_43;
	public final static String TEXT_44;
	public final static String TEXT_45;
	public final static String TEXT_46;
	public final static String TEXT_47;
	public final static String TEXT_48;
	public final static String TEXT_49;
	public final static String TEXT_50;
	public final static String TEXT_51;
	public final static String TEXT_52;
	public final static String TEXT_53;
	public final static String TEXT_54;
	public final static String TEXT_55;
	public final static String TEXT_56;
	public final static String TEXT_57;

	/**
	 * Default character set encoding type.
	 */
	public final static String DEFAULT_ENCODING;

	private final static int DEFAULT_PORT = 22;

	private final static int DEFAULT_TIMEOUT = 30000;

	private final static int MAX_WINDOW = 65535;

	private final static int BUFFER_SIZE = 32768;

	private final static int PASSIVE_PORT = 80;

	private final static int DEFAULT_INITIAL_Y = 24;

	private final static int DEFAULT_WINDOW_WIDTH = 640;

	private final static int DEFAULT_WINDOW_HEIGHT = 480;

	private Vector listeners;

	private Logger logger;

	private SshParameters connectionParams;

	private ConnectionFactory factory;

	private ConnectionManager connection;

	private SessionChannel session;

	private int windowSize;

	private int packetSize;

	private String encoding;

	private int initialX;

	private int initialY;

	private int windowWidth;

	private int windowHeight;

	private boolean async;

	private  boolean keepAlive;

	private String remoteAddress;

	private final static String[] messages;

	static
	{
		String[] texts = new String[5];
		TEXT_27 = decode(unmask(""));
		DEFAULT_ENCODING = decode(unmask(""));
		TEXT_12 = decode(unmask(""));
		TEXT_9 = decode(unmask(""));
		TEXT_35 = decode(unmask(""));
		TEXT_38 = decode(unmask(""));
		TEXT_39 = decode(unmask(""));
		TEXT_6 = decode(unmask(""));
		TEXT_34 = decode(unmask(""));
		TEXT_11 = decode(unmask(""));
		TEXT_8 = decode(unmask(""));
		TEXT_23 = decode(unmask(""));
		TEXT_41 = decode(unmask(""));
		TEXT_57 = decode(unmask(""));
		TEXT_14 = decode(unmask(""));
		TEXT_2 = decode(unmask(""));
		TEXT_53 = decode(unmask(""));
		TEXT_4 = decode(unmask(""));
		TEXT_22 = decode(unmask(""));
		TEXT_30 = decode(unmask(""));
		TEXT_49 = decode(unmask(""));
		TEXT_48 = decode(unmask(""));
		TEXT_13 = decode(unmask(""));
		TEXT_50 = decode(unmask(""));
		TEXT_44 = decode(unmask(""));
		TEXT_18 = decode(unmask(""));
		TEXT_28 = decode(unmask(""));
		TEXT_52 = decode(unmask(""));
		TEXT_29 = decode(unmask(""));
		TEXT_7 = decode(unmask(""));
		TEXT_20 = decode(unmask(""));
		TEXT_36 = decode(unmask(""));
		TEXT_17 = decode(unmask(""));
		TEXT_21 = decode(unmask(""));
		TEXT_26 = decode(unmask(""));
		TEXT_37 = decode(unmask(""));
		TEXT_3 = decode(unmask(""));
		TEXT_5 = decode(unmask(""));
		TEXT_1 = decode(unmask(""));
		TEXT_33 = decode(unmask(""));
		TEXT_54 = decode(unmask(""));
		TEXT_43 = decode(unmask(""));
		TEXT_46 = decode(unmask(""));
		TEXT_42 = decode(unmask(""));
		TEXT_40 = decode(unmask(""));
		TEXT_15 = decode(unmask(""));
		TEXT_47 = decode(unmask(""));
		TEXT_45 = decode(unmask(""));
		TEXT_31 = decode(unmask(""));
		TEXT_55 = decode(unmask(""));
		TEXT_51 = decode(unmask(""));
		TEXT_16 = decode(unmask(""));
		TEXT_25 = decode(unmask(""));
		TEXT_32 = decode(unmask(""));
		TEXT_24 = decode(unmask(""));
		TEXT_56 = decode(unmask(""));
		TEXT_19 = decode(unmask(""));
		TEXT_10 = decode(unmask(""));
		texts[0] = decode(unmask(""));
		texts[1] = decode(unmask(""));
		texts[2] = decode(unmask(""));
		texts[3] = decode(unmask(""));
		texts[4] = decode(unmask(""));
		messages = texts;
	}

	/**
	 * Creates new ConnectionSession objects using the given connection parameters
	 * and factory.
	 *
	 * @param connectionParams
	 *          the connection parameters object
	 * @param factory
	 *          the factory for creating connection objects
	 */
	public ConnectionSession(SshParameters connectionParams, ConnectionFactory factory)
	{
		listeners = new Vector();
		logger = new Logger(Logger.Level.OFF, System.out);
		this.connectionParams = null;
		this.factory = null;
		connection = null;
		session = null;
		windowSize = MAX_WINDOW;
		packetSize = BUFFER_SIZE;
		encoding = DEFAULT_ENCODING;
		initialX = PASSIVE_PORT;
		initialY = 24;
		windowWidth = 640;
		windowHeight = 480;
		async = true;
		 keepAlive = false;
		remoteAddress = null;
		Assert.notNull(connectionParams);
		Assert.notNull(factory);
		LicenseChecker checker = new LicenseChecker();
		if (!checker.isValid())
		{
			throw new RuntimeException(checker.getMessages());
		}
		this.connectionParams = new SshParameters(connectionParams);
		this.factory = factory;
	}

	/**
	 * Creates new ConnectionSession objects with a default factory.
	 *
	 * @param connectionParams
	 *          the connection parameters object
	 */
	public ConnectionSession(SshParameters connectionParams)
	{
		this(connectionParams, new ConnectionFactory());
		factory.getOptions().setTransport(connectionParams.getSocketProvider());
	}

	/**
	 * Creates new ConnectionSession objects with the given factory.
	 *
	 * @param host
	 *          the host name or IP address of the remote host
	 * @param port
	 *          the port of the remote host
	 * @param username
	 *          the user name to use in the connection
	 * @param password
	 *          the password to use in the connection
	 * @param factory
	 *          the factory to user when creating the connection and the
	 *          channels
	 */
	public ConnectionSession(String host, int port, String username, String password, ConnectionFactory factory)
	{
		this(new SshParameters(host, port, username, password), factory);
		connectionParams.setTimeout(DEFAULT_TIMEOUT);
	}


	/**
	 * Creates new ConnectionSession objects with a default factory.
	 *
	 * @param host
	 *          the host name or IP address of the remote host
	 * @param port
	 *          the port of the remote host
	 * @param username
	 *          the user name to use in the connection
	 * @param password
	 *          the password to use in the connection
	 */
	public ConnectionSession(String host, int port, String username, String password)
	{
		this(host, port, username, password, new ConnectionFactory());
	}

	/**
	 * Creates new ConnectionSession objects with default factory and no password.
	 *
	 * @param host
	 *          the host name or IP address of the remote host.
	 * @param port
	 *          the port of the remote host
	 * @param username
	 *          the user name to use in the connection
	 */
	public ConnectionSession(String host, int port, String username)
	{
		this(host, port, username, "");
	}

	/**
	 * Creates new ConnectionSession objects with default port and factory.
	 *
	 * @param host
	 *          the host name or IP address of the remote host
	 * @param username
	 *          the user name to use in the connection
	 * @param password
	 *          the password to use in the connection
	 */
	public ConnectionSession(String host, String username, String password)
	{
		this(host, DEFAULT_PORT, username, password);
	}

	/**
	 * Creates new ConnectionSession objects with default port, factory and no
	 * password.
	 *
	 * @param host
	 *          the host name or IP address of the remote host
	 * @param username
	 *          the user name to use in the connection
	 */
	public ConnectionSession(String host, String username)
	{
		this(host, username, "");
	}

	/**
	 * Returns the hostname or IP address of the host
	 *
	 * @return the host name or IP address
	 */
	public String getHost()
	{
		return connectionParams.getHost();
	}

	/**
	 * Returns the port the connection is bound to.
	 *
	 * @return the port number
	 */
	public int getPort()
	{
		return connectionParams.getPort();
	}

	/**
	 * Returns whether communication should be asynchronous.
	 *
	 * @return whether communication is asynchronous
	 */
	public boolean isAsync()
	{
		return async;
	}

	/**
	 * Allows communication to be defined as asynchronous
	 *
	 * @param async
	 *          communication is asynchronous if set to true. If set to false,
	 *          communication is defined as synchronous.
	 */
	public void setAsync(boolean async)
	{
		this.async = async;
	}

	/**
	 * Add a session event listener to this session
	 *
	 * @param listener
	 *          the SessionEventListener instance to add
	 */
	public void addListener(SessionEventListener listener)
	{
		synchronized (listeners)
		{
			listeners.addElement(listener);
		}
	}

	/**
	 * Removes a session event listener from this listener
	 *
	 * @param listener
	 *          the SessionEventListener instance to remove
	 */
	public void removeListener(SessionEventListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Sets whether debug messages logging is enabled on or off.
	 *
	 * @param debug
	 *          <b>true</b> to set logging on. <b>false</b> otherwise.
	 */
	public synchronized void setDebug(boolean debug)
	{
		Logger.Level level = debug ? Logger.Level.FINE : Logger.Level.OFF;
		factory.setLogLevel(level);
		logger.setLevel(level);
	}

	/**
	 * Determines if debug messages are being logged
	 *
	 * @return <b>true</b> if logging is on. <b>false</b> otherwise.
	 */
	public synchronized boolean isDebug()
	{
		return logger.getLevel() != Logger.Level.OFF;
	}

	/**
	 * Returns the stream to which debug messages are being logged.
	 *
	 * @return the logging stream
	 */
	public synchronized PrintStream getLogStream()
	{
		return logger.getStream();
	}

	/**
	 * Sets the stream to which debug messages should be logged.
	 *
	 * @param logStream
	 *          the logging stream to set
	 */
	public synchronized void setLogStream(PrintStream logStream)
	{
		if (isConnected())
		{
			throw new IllegalStateException(messages[3]);
		}
		logger.close();
		factory.setLogStream(logStream);
		logger = factory.createLogger();
	}

	/**
	 * Sets the character set encoding for connection channel streams.
	 *
	 * @param encoding
	 *          the encoding to set
	 */
	public void setEncoding(String encoding)
	{
		Assert.notNull(encoding);
		this.encoding = encoding;
	}

	/**
	 * Returns whether the connection is remaining alive
	 *
	 * @return whether the connection is alive
	 */
	public boolean isKeepAlive()
	{
		return keepAlive;
	}

	/**
	 * Sets whether the connection should remain alive
	 *
	 * @param keepAlive
	 *          whether the connection will remain alive
	 */
	public void setKeepAlive(boolean keepAlive)
	{
		this.keepAlive = keepAlive;
	}

	/**
	 * Returns the socket timeout for this session
	 *
	 * @return the socket timeout
	 */
	public int getSoTimeout()
	{
		return connectionParams.getTimeout();
	}

	/**
	 * Sets the socket timeout for this session.
	 *
	 * @param soTimeout
	 *          the socket timeout to set
	 */
	public void setSoTimeout(int soTimeout)
	{
		connectionParams.setTimeout(soTimeout);
	}

	/**
	 * Returns the block size for this session
	 *
	 * @return the block size
	 */
	public int getBlockSize()
	{
		return connectionParams.getBlockSize();
	}

	/**
	 * Sets the block size for this session.
	 *
	 * @param blockSize
	 *          the block size to set
	 */
	public void setBlockSize(int blockSize)
	{
		connectionParams.setBlockSize(blockSize);
	}

	/**
	 * Returns the proxy connection parameters used to connect to the host for
	 * this session.
	 *
	 * @return the connection parameter
	 */
	public ProxyParameters getProxy()
	{
		Transport so = factory.getOptions().getTransport();
		return (so instanceof ProxySocketProvider) ? ((ProxySocketProvider) so).getProxyParameters()
				: null;
	}

	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	public String getRemoteAddress()
	{
		return remoteAddress;
	}

	/**
	 * Returns whether a connection has been established to the host.
	 *
	 * @return a flag indicating whether a connection has been established
	 */
	public synchronized boolean isConnected()
	{
		return session != null && !session.isClosed();
	}

	/**
	 * Opens a connection to the host using the current connection parameters,
	 * sets the negotiation parameters and notifies the session event listeners
	 * that a connection has been established.
	 *
	 * @throws ExpectException
	 *           if an error occurs while opening the connection or the session
	 *           channel.
	 */
	public synchronized void connect() throws ExpectException
	{
		try
		{
			ConnectionParameters connectionParameters = connectionParams.getConnectionParameters();
			KeyParameters keyParams = connectionParams
					.getKeyParameters();
			connection = factory.connect(connectionParameters, keyParams);
			session = connection.openFile(windowSize, packetSize);
			session.addListener(new ConnectionListener(this));
			try
			{
				sendFrame(encoding, initialX, initialY, createPayload());
			}
			catch (ExpectException e)
			{

			}
			try
			{
				flush();
			}
			catch (Exception e)
			{

			}
			fireConnected();
			startReader();
		}
		catch (Exception ex)
		{
			disconnect();
			throw new ExpectException(ex.getMessage(), ex);
		}
	}

	/**
	 * Closes the current connection and session channel and notifies the session
	 * event listeners that the connection has been closed.
	 */
	public synchronized void disconnect()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch (Exception ex)
		{

		}
		if (isConnected())
		{
			session.close();
		}
		if (connection != null)
		{
			connection.close();
		}
		session = null;
		connection = null;
		fireDisconnected();
	}

	/**
	 * Returns the channel input stream that can be used for reading data from
	 * the server.
	 *
	 * @return the channel input stream
	 */
	public synchronized InputStream getInputStream()
	{
		ensureConnected();
		return session.getInputStream();
	}

	/**
	 * Returns the channel output stream that can be used for writing data to the
	 * server.
	 *
	 * @return the channel output stream
	 */
	public synchronized OutputStream getOutputStream()
	{
		ensureConnected();
		return session.getOutputStream();
	}

	/**
	 * Sends a line of information to the host.
	 *
	 * @param line
	 *          the string containing the line to send
	 * @throws ExpectException
	 *           if an error occurred while sending the string
	 */
	public synchronized void sendLine(String line) throws ExpectException
	{
		Assert.notNull(line);
		ensureConnected();
		try
		{
			session.sendString(line);
		}
		catch (Exception ex)
		{
			throw new ExpectException(ex.getMessage(), ex);
		}
	}

	/**
	 * Sends a terminal size message to the host.
	 *
	 * @throws ExpectException
	 *           if an error occurred while sending the message
	 */
	public synchronized void configure(int flags, int options, int maximized, int cmdChar)
			throws ExpectException
	{
		try
		{
			session.sendMessage(new TerminalSize(flags, options, maximized, cmdChar));
		}
		catch (Exception ex)
		{
			throw new ExpectException(ex.getMessage(), ex);
		}
	}

	/**
	 * Outputs a debug message to the log
	 *
	 * @param msg
	 *          the message to add
	 */
	protected void logFine(String msg)
	{
		logger.fine(msg);
	}

	private byte[] createPayload()
	{
		MessageCodec codec = new MessageCodec(new Encoder2[]{new DefaultEncoder()});
		List filters = new ArrayList();
		filters.add(new CompressionFilter( keepAlive));
		return codec.encodeMessages((Filter2[]) filters.toArray(new Filter2[filters.size()]));
	}

	/**
	 * Ensures that a connection exists before performing an operation
	 */
	protected void ensureConnected()
	{
		if (!isConnected())
		{
			throw new IllegalStateException(messages[4]);
		}
	}

	/**
	 * Sends data to the host for processing
	 *
	 * @param encoding
	 *          the character encoding set to use
	 * @param initialX
	 *          the initial horizontal position
	 * @param initialY
	 *          the initial vertical position
	 * @param payload
	 *          the payload to send to the server
	 * @throws ExpectException
	 *           if an error occurred while sending the data frame
	 */
	protected synchronized void sendFrame(String encoding, int initialX, int initialY,
			byte[] payload) throws ExpectException
	{
		Assert.notNull(encoding);
		Assert.greater(initialX, 0L, messages[2] + initialX);
		Assert.greater(initialY, 0L, messages[1] + initialY);
		ensureConnected();
		TerminalSize message = new TerminalSize(initialX, initialY, windowWidth,
				windowHeight);
		try
		{
			session.sendWithPayload(encoding, message, payload);
		}
		catch (Exception ex)
		{
			throw new ExpectException(ex.getMessage(), ex);
		}
	}

	/**
	 * Sends an end-of-file over the session channel.
	 *
	 * @throws ExpectException
	 *           if an error occurred while sending the flush
	 */
	protected synchronized void flush() throws ExpectException
	{
		ensureConnected();
		try
		{
			session.sendEof();
		}
		catch (Exception ex)
		{
			throw new ExpectException(ex.getMessage(), ex);
		}
	}

	/**
	 * Creates a reader thread that will read from the connection channel input
	 * stream when communication is asynchronous.
	 */
	protected void startReader()
	{
		if (async)
		{
			Thread readerThread = new Thread(new ReaderTask(this, getInputStream()));
			readerThread.setName(messages[0]);
			readerThread.setDaemon(true);
			readerThread.start();
		}
	}

	/**
	 * Create and sends the connected event to all listeners
	 */
	protected void fireConnected()
	{
		List notified = copyListeners();
		ConnectedEvent event = new ConnectedEvent(this, getHost(),
				getPort());
		for (int i = 0; i < notified.size(); i++)
		{
			((SessionEventListener) notified.get(i)).connected(event);
		}
	}

	/**
	 * Create and sends the disconnected event to all listeners
	 */
	protected void fireDisconnected()
	{
		List notified = copyListeners();
		DisconnectedEvent event = new DisconnectedEvent(this,
				getHost(), getPort());
		for (int i = 0; i < notified.size(); i++)
		{
			((SessionEventListener) notified.get(i)).disconnected(event);
		}
	}

	/**
	 * Create and sends a message to all listeners
	 *
	 * @param message
	 *          the message to send
	 */
	protected void fireMessage(String message)
	{
		List notified = copyListeners();
		DataEvent event = new DataEvent(this,
				message);
		for (int i = 0; i < notified.size(); i++)
		{
			((SessionEventListener) notified.get(i)).messageReceived(event);
		}
	}

	/**
	 * Returns a copy of the list of session event listeners.
	 *
	 * @return the session event listeners
	 */
	protected List copyListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList(listeners);
		}
	}

	/**
	 * Gives other classes of this package access to the remote address of a
	 * session.
	 */
	static String remoteAddressOf(ConnectionSession session)
	{
		return session.remoteAddress;
	}

	/**
	 * First step of decoding a string constant.
	 */
	private static char[] unmask(String text)
	{
		char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0xe;
		}
		return chars;
	}

	/**
	 * Second step of decoding a string constant.
	 */
	private static String decode(char[] chars)
	{
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 117;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 14;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
