/*
 * Implements an FTP session over two Connection2 objects: a control connection that carries text
 * commands and replies, and a data connection opened for each transfer or listing. Commands go out
 * through writeCommand and replies come back through readReply, which keeps the whole reply in
 * lastResponse. Most other methods get their result by parsing that shared field, so a command and
 * the parse of its reply must run back to back. Each data operation first calls sendDataCommand to
 * open the data connection, then copies or parses the stream, and finally closes the data socket
 * and reads the closing reply. open must succeed before anything else, since writeCommand refuses
 * to run without a connected control socket.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

public class FtpClient2 extends BaseFtpClient
{
    /**
     * Length in bytes of an IPv4 address as returned by InetAddress.getAddress; buildPortArgument
     * uses it to choose the argument format.
     */
    private final static int ipv4AddressLength = 4;

    /**
     * Length in bytes of an IPv6 address; buildPortArgument rejects it unless isPassive is set.
     */
    private final static int ipv6AddressLength = 16;

    /**
     * When true, sendDataCommand connects out to the address the server replies with. When false,
     * it opens a local server socket and waits for the server to connect. It is cleared for good
     * if tryFeatures fails.
     */
    private boolean usePortCommand = true;

    /**
     * The full text of the most recent reply, with lines joined by lineSeparator. Reply codes,
     * sizes, dates, directories and data addresses are all parsed from it.
     */
    private String lastResponse = "";

    /**
     * Current transfer type: 1 and 2 are the two types setTransferType switches between, and 0
     * means no command is sent. copyData does a raw byte copy only when this is 2; any other value
     * goes through the line-separator and charset translating copy.
     */
    private int transferType = 2;

    /**
     * Only stored and returned. Resumed transfers take their offset from the resumePosition
     * argument instead.
     */
    private int restartOffset = 0;

    /**
     * Lower bound of the local port range for the listening data socket. setMinPort and setMaxPort
     * keep minPort <= maxPort.
     */
    private int minPort = 0;

    private int maxPort = 0;

    private Connection2 controlSocket;

    private Connection2 dataSocket;
    
    private BufferedReader controlReader;
    
    private BufferedWriter controlWriter;
    
    /**
     * Host used for data connections in place of the address parsed from the server's reply. It is
     * set after a failed connect to that address and cleared at the start of each open.
     */
    private String overrideHost;

    /**
     * Directory last reported by the server. It is used only to fill in events, and it is
     * refreshed after open and after each directory change.
     */
    private String currentDirectory;

    /**
     * When true, sendDataCommand connects the data socket before sending the transfer command;
     * when false, it sends the command first.
     */
    private boolean commandFirst = true;

    /**
     * Optional address template used by parseCustomAddress when set to a non-empty string.
     */
    private String listFormat = null;

    /**
     * Requested mode for the reply parsing in parseReplyAddress and parsePort. tryFeatures turns
     * it off at run time when the server does not advertise the matching feature or rejects the
     * command.
     */
    private boolean isExtendedPassive = false;

    /**
     * Selects the argument format and command in negotiateDataPort. It is turned off when the
     * feature list lacks messages[53].
     */
    private boolean isPassive = false;

    private boolean isIgnoreSizeErrors = false;

    /**
     * When true, open calls quit after login instead of just disabling compression on the data
     * socket.
     */
    private boolean isLogoutOnConnect = false;

    /**
     * Lines returned by getFeatures at connect time. hasFeature matches on their prefix. It is an
     * empty Vector when loading fails, so every feature check then returns false.
     */
    private Vector featureList;
    
    private final static String passwordPrefix = "";

    private final static String hostPrefix = "";

    private final static String portPrefix = "";

    private final static String localAddressPrefix = "";

    private final static String listFormatPrefix = "";

    /**
     * Line terminator appended to each command and to each reply line, and one side of the line
     * conversion in copyAscii.
     */
    private final static String lineSeparator = decodeMessage(stringToChars(""));

    /**
     * Mode value passed to copyData for uploads. retrieve passes 1, which makes copyAscii convert
     * in the other direction.
     */
    private final static int MODE_SEND = 0;

    /**
     * Command words and error texts, looked up by index throughout the class. Methods that share
     * an index send the same command.
     */
    private final static String[] messages = {
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars("")),
        decodeMessage(
        		stringToChars(""))
    };

    /**
     * Parser for the listing in listEntriesMatching, which unlike getListingLines ignores the
     * client's own entry parser.
     */
    private static final EntryParser listParser = new MlsdEntryParser();

    /**
     * Compiles the name filter in createRegex.
     */
    private static final RegexFactory regexFactory = new JDKRegexFactory();

    /**
     * Uses the supplied connections for control and data. port starts at 21, the standard FTP
     * control port. featureList starts empty so hasFeature can be called safely before open.
     */
    public FtpClient2(
    		Connection2 controlConnection, 
    		Connection2 dataConnection)
    {
        port = 21;
        controlSocket = controlConnection;
        dataSocket = dataConnection;
        featureList = new Vector();
    }
    
    /**
     * Convenience constructor backed by two fresh TcpConnection instances.
     */
    public FtpClient2() {
		this(new TcpConnection(), new TcpConnection());
	}

    public String getLastResponse()
    {
        return lastResponse;
    }

    /**
     * Connects and logs in in one step.
     */
    @Override
    public synchronized void connect() throws ProtocolException
    {
        open(true);
    }

    /**
     * Runs the whole connection sequence in order: drop any live session, connect directly or
     * through the configured proxy, read the greeting, log in if asked, load features, then cache
     * the working directory. Features are loaded after login, so servers that only list them to
     * authenticated users still fill featureList.
     */
    @Override
    public synchronized void open(boolean shouldLogin) throws ProtocolException
    {
        // Cleared so an override learned on an earlier server is not reused for this one.
        overrideHost = null;

        if (isAlive()) {
            disconnect();
        }

        if (proxyHost == null) {
            controlSocket
    				.connect(host, port, connectTimeout, readTimeout);
		} else {
			controlSocket
					.connectThroughProxy(
							host, port, connectTimeout, readTimeout,
							proxyHost, proxyPort, proxyUser, proxyPassword,
							proxyDomain);
		}

        fireEvent(new FileEntry(this, host));
        openStreams();
        // Reads the server greeting; an error reply throws here before any login is attempted.
        checkReply();

        if (hasPendingReply()) {
            checkReply();
        }

        if (shouldLogin) {
            login();
        }

        loadFeatures();

        try
        {
            // A failure here is swallowed, leaving currentDirectory at its previous value.
            currentDirectory = queryCurrentDirectory();
        }
        catch (Exception excptn) {}

        // quit enables data compression if the server advertises messages[43], otherwise it
        // disables it; without the option, compression is simply disabled.
        if (isLogoutOnConnect)
        {
            quit();
        }
        else
        {
            dataSocket.setCompressionEnabled(false);
        }
    }

    /**
     * Never throws: a failed feature query leaves an empty list, so later hasFeature checks fall
     * back to their non-feature paths.
     */
    private void loadFeatures()
    {
        try
        {
            featureList = getFeatures();
        }
        catch (ProtocolException excptn)
        {
            featureList = new Vector();
        }
    }

    /**
     * Authenticates, then picks a listing parser from the server's answer to messages[11] if the
     * client has none. The type is the second whitespace token of that reply, and unknown types or
     * any failure leave the Unix parser or no change. It ends by sending messages[7], the same
     * command setTransferType sends for type 2, which matches transferType's initial value.
     */
    @Override
    public synchronized void login() throws ProtocolException
    {
    	sendPreLoginCommands();

        if (client.getEntryParser() == null) {
        	try {
                String serverType = sendCommandChecked(messages[11]);
                StringTokenizer tokenizer = new StringTokenizer(serverType);
                tokenizer.nextToken(); // ignore return code
                serverType = tokenizer.nextToken();
                if (serverType.equalsIgnoreCase(messages[12])) {
                    client.setEntryParser(new UnixListingParser());
                }
                else if (serverType.equalsIgnoreCase(messages[15])) {
                    client.setEntryParser(new MultiFormatEntryParser());
                }
                else if (serverType.equalsIgnoreCase(messages[13])) {
                    client.setEntryParser(new DosListingParser());
                }
                else if (serverType.equalsIgnoreCase(messages[14])) {
                    client.setEntryParser(new ListingParser());
                }
                else {
                    client.setEntryParser(new UnixListingParser());
                }
            }
        	catch (Exception e) {}
        }
        
        sendCommandAndCheck(messages[7]);
    }

    /**
     * Closes the data connection first, then, if the control connection is up, sends the closing
     * command, closes the socket and fires a disconnect event. Errors from the closing command are
     * ignored.
     */
    @Override
    public synchronized void disconnect()
    {
        if (dataSocket.isConnected())
        {
            dataSocket.close();
        }

        if (controlSocket.isConnected())
        {
            disconnectQuietly();

            fireEvent(new TextEntry(this, host));
        }
    }

    /**
     * Probes the control connection with noop. Some ProtocolException messages, chosen by a prefix
     * check, still count as alive. A connected socket that fails the probe fires a DisconnectEntry
     * and reports false.
     */
    @Override
    public synchronized boolean isAlive()
    {
    	boolean connected = controlSocket.isConnected();
    	boolean alive = false;
        if (connected) {
            try {
                noop();
                alive = true;
            }
            catch (ProtocolException excptn) {
            	if (excptn.getMessage().startsWith("")) {
            		alive = true;
            	}
            }
        }

        if (connected && !alive) {
            fireEvent(new DisconnectEntry(client, host));
        }
        
        return (connected && alive);
    }

    /**
     * Sends a command and returns the raw reply without checking it for an error code, unlike
     * sendCommandChecked.
     */
    @Override
    public synchronized String sendCommand(String cmd)
			throws ProtocolException
	{
		writeCommand(cmd);
		readReply();
		if (hasPendingReply()) {
			readReply();
		}
		return lastResponse;
	}
    
    /**
     * Like sendCommand, but checkReply throws a ProtocolException carrying the reply text when the
     * reply is an error.
     */
    @Override
    public synchronized String sendCommandChecked(String cmd)
			throws ProtocolException
	{
		sendCommandAndCheck(cmd);
		if (hasPendingReply()) {
			checkReply();
		}

		return lastResponse;
	}

    /**
     * Prefix match against each trimmed feature line, so a short name also matches longer entries
     * that begin with it.
     */
    @Override
    public boolean hasFeature(String command)
    {
        command = command.trim();
        for (int i = 0; i < featureList.size(); i++)
        {
            String response = featureList.get(i).toString();
            response = response.trim();
            if (response.startsWith(command))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the data connection for an upload and hands it back as a stream, leaving the caller to
     * write and close it. For a resume, the offset command opens the data connection and the store
     * command follows on the control connection.
     */
    @Override
    public synchronized OutputStream openOutputStream(
    		String fileToStore, 
    		boolean append,
			long startPos)
			throws ProtocolException
	{
		Assert.notNull(fileToStore, messages[16]);

		if (startPos <= 0) {
			sendDataCommand(
					(append ? messages[19] : messages[18])
					+ fileToStore);
		}
		else {
			sendDataCommand(messages[17] + startPos);
			sendCommandAndCheck(messages[18] + fileToStore);
		}

		return new FtpOutputStream(this, dataSocket);
	}
    
    /**
     * Plain upload with no append, resume or size limit, using a server-chosen unique name. It
     * returns the name parsed from the reply.
     */
    @Override
    public synchronized String store(
    		InputStream fileContent, 
    		String fileName)
			throws ProtocolException
	{
		return storeFile(fileContent, fileName, false, 0, 0, true);
	}

	/**
	 * Walks back from the last character to just after the nearest '/'. For example,
	 * "dir/sub/a.txt" yields "a.txt", and a path with no '/' comes back whole.
	 */
	private synchronized String getFileName(String path)
	{
		String fileName = "";
		int separatorIndex = 0;
		
		separatorIndex = path.length() - 1;
		while ((separatorIndex > 0) && (path.charAt(separatorIndex - 1) != '/')) {
			separatorIndex--;
		}

		fileName = path.substring(separatorIndex, path.length());
		return fileName;
	}

	/**
	 * Picks the stored file name out of a reply. With a requested name, it returns the first
	 * whitespace token that contains that name's last path segment, or else the last token. With
	 * no requested name, it returns the last token. It returns "" when listing is null.
	 */
	private synchronized String findListingLine(
			String listing,
			String file) {
		String uniqueFileName = "";

		if (file != null && listing != null) {
			// Upload by specific name.
			file = getFileName(file);

			StringTokenizer tokenizer = new StringTokenizer(listing);
			while (tokenizer.hasMoreElements()) {
				String token = (String)tokenizer.nextElement();
				if (token.indexOf(file) != -1) {
					uniqueFileName = token;
					break;
				}
			}

			if (uniqueFileName.equals("")) {
				tokenizer = new StringTokenizer(listing);
				while (tokenizer.hasMoreElements()) {
					uniqueFileName = (String)tokenizer.nextElement();
				}
			}
		}
		else if (file == null && listing != null) {
			// Auto-generated name.
			StringTokenizer tokenizer = new StringTokenizer(listing);
			while (tokenizer.hasMoreElements()) {
				uniqueFileName = (String)tokenizer.nextElement();
			}
		}

		if (uniqueFileName.endsWith("")) {
			uniqueFileName = uniqueFileName.substring(0, uniqueFileName.length() - 1);
		}

		return uniqueFileName;
	}
	
	/**
	 * Uploads input to the server and returns the server-reported name when uniqueFileName is set,
	 * otherwise "". The data command depends on the flags: unique store, append or plain store, or
	 * an offset command followed by a store for resumePosition > 0. The transfer event names the
	 * stored file when no name was given. The finally block closes the data socket before reading
	 * the closing reply, since the server sends that reply only after the data connection ends.
	 */
	@Override
	public synchronized String storeFile(
			InputStream input,
			String fileName,
			boolean shouldAppend,
			long resumePosition,
			long maxDataLength,
			boolean uniqueFileName)
			throws ProtocolException
	{
		String storedFileName = "";
		// Readies the input stream at resumePosition before any command goes out.
		prepareStream(input, resumePosition);
		if (autoTransferType) {
			autoSelectTransferType();
		}

		try {
			if (uniqueFileName) {
				if (fileName != null) {
					sendDataCommand(messages[59] + fileName);
				}
				else {
					sendDataCommand(messages[60]);
				}

				// Must run right after sendDataCommand, because lastResponse still holds the reply
				// that names the stored file.
				storedFileName = findListingLine(lastResponse, fileName);
			}
			else if (resumePosition <= 0) {
				sendDataCommand(
						(shouldAppend
								? messages[19]
								: messages[18])
						+ fileName);
			}
			else {
				sendDataCommand(messages[17] + resumePosition);
				sendCommandAndCheck(messages[18] + fileName);
			}

			OutputStream output =
					dataSocket.getOutputStream();

			long start = System.currentTimeMillis();
			// Mode 0 is MODE_SEND, so copyAscii converts local line ends to lineSeparator. The
			// byte count starts from resumePosition, so progress and the event report the total
			// file position rather than just this session's bytes.
			long bytesTransferred = copyData(input, output, 0, resumePosition, maxDataLength);
			long elapsed = System.currentTimeMillis() - start;
			if (fileName == null) {
				fireEvent(new TransferEntry(
						client,
						storedFileName,
						currentDirectory, 
						bytesTransferred, 
						elapsed));
			}
			else {
				fireEvent(new TransferEntry(
						client,
						fileName,
						currentDirectory, 
						bytesTransferred, 
						elapsed));
			}
		}
		finally {
			dataSocket.close();
			if (hasPendingReply()) {
				checkReply();
			}
		}
		
		return storedFileName;
	}

    /**
     * Download counterpart of openOutputStream. The caller reads and closes the returned stream,
     * and resume uses the same two-command order.
     */
    @Override
    public synchronized InputStream openInputStream(
    		String name,
    		long resumePosition)
    		throws ProtocolException
    {
        Assert.notNull(name, messages[16]);

        if (resumePosition <= 0) {
            sendDataCommand(messages[28] + name);
        }
        else {
            sendDataCommand(messages[17] + resumePosition);
            sendCommandAndCheck(messages[28] + name);
        }

        return new FtpInputStream(this, dataSocket);
    }

    /**
     * Downloads fileName into output. The size is fetched first so progress events can report a
     * total. With isIgnoreSizeErrors, a failed size query is tolerated and -1 is passed as the
     * total. The data socket is closed and the closing reply read in finally, so the control
     * connection stays in step even when the copy fails.
     */
    @Override
    public synchronized void retrieve(
    		OutputStream output,
    		String fileName,
    		long resumePosition)
    		throws ProtocolException
    {
        long fileSize = -1;

        try {
            fileSize = getFileSize(fileName);
        }
        catch (ProtocolException excptn) {
            if (!isIgnoreSizeErrors) {
                throw excptn;
			}
		}

        if (autoTransferType) {
            autoSelectTransferType();
		}

        try {
            if (resumePosition <= 0) {
                sendDataCommand(messages[28] + fileName);
            }
            else {
                sendDataCommand(messages[17] + resumePosition);
                sendCommandAndCheck(messages[28] + fileName);
            }

            InputStream inputStream = dataSocket.getInputStream();
            long startTime = System.currentTimeMillis();
            // Mode 1 makes copyAscii convert lineSeparator to the local separator. Counting starts
            // at resumePosition.
            long bytesTransferred = copyData(inputStream, output, 1, resumePosition, fileSize);
            long elapsed = System.currentTimeMillis() - startTime;
            fireEvent(new RenameEntry(
            		client, 
            		fileName, 
            		currentDirectory, 
            		bytesTransferred, 
            		elapsed));
        }
        finally {
            dataSocket.close();
            if (hasPendingReply()) {
                checkReply();
            }
        }
    }

    /**
     * Takes the second whitespace token of the size reply as the byte count; for example, a reply
     * whose second token is 1024 returns 1024. A non-numeric token becomes a ProtocolException
     * that quotes it.
     */
    @Override
    public synchronized long getFileSize(String name) throws ProtocolException
    {
        sendCommandAndCheck(messages[26] + name);
        StringTokenizer tokenizer = new StringTokenizer(lastResponse);
        tokenizer.nextToken();
        String fileSize = tokenizer.nextToken();

        try
        {
            return Long.parseLong(fileSize);
        }
        catch (NumberFormatException excptn)
        {
            throw new ProtocolException(messages[27] + fileSize);
        }
    }

    /**
     * Parses the second reply token with the date pattern in messages[23], interpreted in the time
     * zone named by messages[33].
     */
    @Override
    public synchronized Date getModificationDate(String name) throws ProtocolException
    {
        sendCommandAndCheck(messages[32] + name);
        StringTokenizer tokenizer = new StringTokenizer(lastResponse);
        tokenizer.nextToken();

        String dateString = tokenizer.nextToken();
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages[23]);
        dateFormat.setTimeZone(TimeZone.getTimeZone(messages[33]));
        try
        {
            return dateFormat.parse(dateString);
        }
        catch (ParseException excptn)
        {
            throw new ProtocolException(messages[31] + dateString);
        }
    }

    /**
     * Formats the date in the JVM default time zone and sends it with messages[22].
     */
    @Override
    public synchronized void setFileDate(String fileName, Date date)
			throws ProtocolException
	{
		SimpleDateFormat dateFormat =
				new SimpleDateFormat(messages[23]);

		String dateString = dateFormat.format(date);
		sendCommandAndCheck(
				messages[22] + dateString + " " + fileName);
	}

	/**
	 * Same pattern as setFileDate and the default time zone, but sent with messages[55].
	 */
	@Override
	public synchronized void setFileDateUtc(
			String fileName,
			Date date)
			throws ProtocolException
	{
		SimpleDateFormat dateFormat =
				new SimpleDateFormat(messages[23]);
		String dateString = dateFormat.format(date);
		sendCommandAndCheck(
				messages[55] + dateString + " " + fileName);
	}

	/**
	 * Formats in the zone named by messages[33], the same zone getModificationDate reads with, and
	 * sends with messages[32], the same command getModificationDate uses.
	 */
	@Override
	public synchronized void setFileDateZoned(
			String fileName,
			Date date)
			throws ProtocolException
	{
		TimeZone timeZone = TimeZone.getTimeZone(messages[33]);
		SimpleDateFormat dateFormat =
				new SimpleDateFormat(messages[23]);
		dateFormat.setTimeZone(timeZone);
		String dateString = dateFormat.format(date);
		sendCommandAndCheck(
				messages[32] + dateString + " " + fileName);
	}

    @Override
    public synchronized void deleteFile(String fileName)
			throws ProtocolException
	{
		sendCommandAndCheck(messages[44] + fileName);
		fireEvent(new DeviceEntry(this, fileName, currentDirectory));
	}

	/**
	 * Sends the two rename commands in order; the second is only sent if the first returns a
	 * non-error reply, so a missing source file stops before the target is named.
	 */
	@Override
	public synchronized void renameFile(String oldName, String newName)
			throws ProtocolException
	{
		sendCommandAndCheck(messages[10] + oldName);
		sendCommandAndCheck(messages[9] + newName);
		fireEvent(new WaitEntry(
				this,
				oldName,
				newName,
				currentDirectory));
	}

    /**
     * Returns the raw listing from messages[4], with an optional path, as one string with
     * lineSeparator after each line. An empty or null path lists the current directory.
     */
    @Override
    public synchronized String getListingText(String path)
			throws ProtocolException
	{
		String command =
				messages[4]
						+ (((path != null) && (path.length() > 0)) ? " " + path : "");

		StringBuffer buffer = new StringBuffer();
		try
		{
			sendDataCommand(command);
			InputStreamReader streamReader = readerFor(dataSocket.getInputStream());
			BufferedReader reader = new BufferedReader(streamReader);

			String s = null;
			while ((s = reader.readLine()) != null)
			{
				buffer.append(s).append(lineSeparator);
			}

			return buffer.toString();
		}
		catch (IOException excptn)
		{
			throw new ProtocolException(excptn.getMessage(), excptn);
		}
		finally
		{
			dataSocket.close();
			if (hasPendingReply())
			{
				checkReply();
			}
		}
	}

	/**
	 * Same listing command as getListingText, but each entry goes through the client's entry
	 * parser, which login may have chosen from the server type. The entries are collected into a
	 * Vector and also sent in a CloseEntry event.
	 */
	@Override
	public synchronized Vector getListingLines(String path)
			throws ProtocolException
	{
		String command =
				messages[4]
						+ (((path != null) && (path.length() > 0)) ? " " + path : "");
		try
		{
			sendDataCommand(command);
			InputStreamReader streamReader = readerFor(dataSocket.getInputStream());
			BufferedReader reader = new BufferedReader(streamReader);

			EntryParser entryParser = client.getEntryParser();

			Vector vector = new Vector();
			for (Enumeration entries = entryParser.parseEntries(reader);
					entries.hasMoreElements();)
			{
				vector.addElement(entries.nextElement());
			}

			fireEvent(new CloseEntry(client, vector.elements()));
			return vector;
		}
		catch (IOException excptn)
		{
			throw new ProtocolException(excptn.getMessage(), excptn);
		}
		finally
		{
			dataSocket.close();
			if (hasPendingReply())
			{
				checkReply();
			}
		}
	}
	
    /**
     * Parses a single entry for pathname over the control connection without opening a data
     * connection.
     */
    @Override
    public FileEntry2 listEntries(String pathname) throws ProtocolException
    {
        SingleEntryParser eep = new SingleEntryParser();
        eep.setPath(pathname);
        eep.parse(new ControlChannel(this));
        return eep.getEntry();
    }

    /**
     * Lists entries for matchPattern with messages[2] and the MLSD-style parser, keeping only
     * entries whose name matches the regex built from the second argument. A null or empty second
     * argument gives a PositiveRegex instead of a compiled pattern.
     */
    @Override
    public Vector listEntriesMatching(String matchPattern, String folder)
			throws ProtocolException
	{
		Regex regex = createRegex(folder);

		try
		{
			sendDataCommand(messages[2] + matchPattern);
			InputStreamReader streamReader = readerFor(dataSocket.getInputStream());
			BufferedReader reader = new BufferedReader(streamReader);

			Vector vector = new Vector();
			for (Enumeration entries = listParser.parseEntries(reader); entries.hasMoreElements();)
			{
				FileEntry2 entry = (FileEntry2)entries.nextElement();
				if (regex.matches(entry.getName()))
				{
					vector.addElement(entry);
				}
			}

			fireEvent(new CloseEntry(client, vector.elements()));
			return vector;
		}
		catch (IOException excptn)
		{
			throw new ProtocolException(excptn.getMessage(), excptn);
		}
		finally
		{
			dataSocket.close();
			if (hasPendingReply())
			{
				checkReply();
			}
		}
	}

    /**
     * Delegates with no name filter, so createRegex falls back to PositiveRegex.
     */
    @Override
    public Vector listEntriesWithFilter(String matchPattern)
			throws ProtocolException
	{
		return listEntriesMatching(matchPattern, null);
	}

	/**
	 * Reads the feature reply through the control channel; each line of the parsed result becomes
	 * one Vector element.
	 */
	@Override
	public Vector getFeatures() throws ProtocolException
	{
		LineListParser llp = new LineListParser();
		llp.parse(new ControlChannel(this));
		return new Vector(Arrays.asList(llp.getLines()));
	}

    /**
     * Returns each line of the messages[21] listing as a plain String, with no parsing.
     */
    @Override
    public synchronized Vector listNames(String path) throws ProtocolException
    {
        String command =
                messages[21]
                        + (((path != null) && (path.length() > 0)) ? " " + path : "");
        BufferedReader reader = null;

        try
        {
            sendDataCommand(command);
            InputStreamReader streamReader = readerFor(dataSocket.getInputStream());
            reader = new BufferedReader(streamReader);
            Vector vector = new Vector();
            String line = null;

            while ((line = reader.readLine()) != null)
            {
                vector.addElement(line);
            }

            return vector;
        }
        catch (IOException excptn)
        {
            throw new ProtocolException(excptn.getMessage(), excptn);
        }
        finally
        {
            dataSocket.close();
            if (hasPendingReply())
            {
                checkReply();
            }
        }
    }

    /**
     * Extracts the directory from the reply text between a first and a last delimiter position.
     * Any failure, such as a reply without the expected layout, becomes a ProtocolException with
     * messages[35].
     */
    @Override
    public synchronized String queryCurrentDirectory() throws ProtocolException
    {
        sendCommandAndCheck(messages[36]);
        try
        {
            return lastResponse.substring(
                    lastResponse.indexOf("") + 1,
                    lastResponse.lastIndexOf(""));
        }
        catch (Exception excptn)
        {
            throw new ProtocolException(messages[35], excptn);
        }
    }

    /**
     * After the change succeeds, the server is asked for the resolved path, so currentDirectory
     * holds the server's form of it rather than the argument.
     */
    @Override
    public synchronized void changeDirectory(String path)
			throws ProtocolException
	{
		sendCommandAndCheck(messages[45] + path);
		currentDirectory = queryCurrentDirectory();
		fireEvent(new DirectoryEntry(this, currentDirectory));
	}

    @Override
    public synchronized void changeToParentDirectory() throws ProtocolException
    {
        sendCommandAndCheck(messages[38]);
        currentDirectory = queryCurrentDirectory();
        fireEvent(new DirectoryEntry(this, currentDirectory));
    }

    @Override
    public synchronized void setIgnoreSizeErrors(boolean value)
    {
        isIgnoreSizeErrors = value;
    }

    @Override
    public synchronized boolean isIgnoreSizeErrors()
    {
        return isIgnoreSizeErrors;
    }

    /**
     * The event carries the directory the new directory was created in.
     */
    @Override
    public synchronized void makeDirectory(String dirName) throws ProtocolException
    {
        sendCommandAndCheck(messages[56] + dirName);
        fireEvent(new LinkEntry(this, dirName, currentDirectory));
    }

    /**
     * Recursive removal is delegated to deleteDirectoryRecursively. The non-recursive path sends a
     * single command and fires an event.
     */
    @Override
    public synchronized void removeDirectory(
    		String path,
			boolean isRecursive)
			throws ProtocolException
	{
		if (isRecursive) {
			deleteDirectoryRecursively(path);
		}
		else {
			sendCommandAndCheck(messages[42] + path);
			fireEvent(new ShortcutEntry(this, path, currentDirectory));
		}
	}

    /**
     * Returns the reply text after its first space. A reply with no space makes indexOf return -1
     * and substring throw.
     */
    @Override
    public synchronized String queryStatus() throws ProtocolException
    {
        sendCommandAndCheck(messages[11]);
        return lastResponse.substring(lastResponse.indexOf(" ")).trim();
    }

    /**
     * Used by isAlive as a keep-alive probe; an error reply throws.
     */
    @Override
    public synchronized String noop() throws ProtocolException
    {
        sendCommandAndCheck(messages[63]);
        return lastResponse;
    }

    /**
     * Reports 0 while automatic selection is on, whatever type was last set.
     */
    @Override
    public synchronized int getTransferType()
    {
        if (autoTransferType) {
            return 0;
        }
        else {
            return transferType;
        }
    }

    @Override
    public synchronized void setExtendedPassive(boolean newValue)
    {
        isExtendedPassive = newValue;
    }

    @Override
    public synchronized boolean isExtendedPassive()
    {
        return isExtendedPassive;
    }

    @Override
    public synchronized boolean isPassive()
    {
        return isPassive;
    }

    @Override
    public synchronized void setPassive(boolean newValue)
    {
        isPassive = newValue;
    }

    /**
     * Sends a command only when the type actually changes. Type 0 sends nothing but is still
     * stored, after which copyData uses the translating copy. Any other value throws before
     * transferType is touched.
     */
    @Override
    public synchronized void setTransferType(int type) throws ProtocolException
    {
        switch (type)
        {
            case 1:
            	if (transferType != 1) {
            		sendCommandAndCheck(messages[6]);
            	}
                break;

            case 2:
            	if (transferType != 2) {
            		sendCommandAndCheck(messages[7]);
            	}
                break;

            case 0:
                // nothing
                break;

            default:
                throw new ProtocolException(messages[8] + type);
        }

        transferType = type;
    }

    /**
     * Chooses a type from the MIME type of the current file name: a primary type equal to
     * messages[58] switches to type 1, and anything else to type 2. Any failure, including an
     * unparsable content type, becomes a ProtocolException.
     */
    private synchronized void autoSelectTransferType() throws ProtocolException
    {
        String contentType = new MimetypesFileTypeMap().getContentType(fileName);

        try
        {
            MimeType mime = new MimeType(contentType);
            boolean isText = mime.getPrimaryType().equals(messages[58]);

            if (isText && transferType == 2)
            {
                setTransferType(1);
            }
            else if (!isText && transferType != 2)
            {
                setTransferType(2);
            }
        }
        catch (Exception excptn)
        {
            throw new ProtocolException(messages[57], excptn);
        }
    }

    @Override
    public synchronized boolean isUsePortCommand()
    {
        return usePortCommand;
    }

    @Override
    public synchronized void setUsePortCommand(boolean newValue)
    {
        usePortCommand = newValue;
    }

    /**
     * Passes the size on to the data connection's setLocalPort.
     */
    @Override
    public synchronized void setSendBufferSize(int size)
    {
        dataSocket.setLocalPort(size);
    }

    /**
     * Passes the size on to the data connection's setLocalBindPort.
     */
    @Override
    public synchronized void setReceiveBufferSize(int size)
    {
        dataSocket.setLocalBindPort(size);
    }

    @Override
    public synchronized void setListFormat(String newListFormat)
			throws ProtocolException
	{
		if (isValidListFormat(newListFormat))
		{
			listFormat = newListFormat;
		}
		else
		{
			throw new ProtocolException(messages[3]);
		}
	}

    @Override
    public synchronized void setLogoutOnConnect(boolean newValue)
    {
        isLogoutOnConnect = newValue;
    }

    @Override
    public synchronized boolean isLogoutOnConnect()
    {
        return isLogoutOnConnect;
    }

    /**
     * Parses the first three characters of the last reply. Any failure, for example an empty or
     * shorter reply, returns -1 instead of throwing.
     */
    @Override
    public synchronized int getReplyCode()
    {
        try
        {
            int replyCode = Integer.parseInt(lastResponse.substring(0, 3));

            return replyCode;
        }
        catch (Exception excptn)
        {
            return -1;
        }
    }

    @Override
    public synchronized int getRestartOffset()
    {
        return restartOffset;
    }

    @Override
    public synchronized void setCommandFirst(boolean newCommandFirst)
    {
        this.commandFirst = newCommandFirst;
    }

    @Override
    public synchronized boolean isCommandFirst()
    {
        return commandFirst;
    }

    @Override
    public synchronized void setRestartOffset(int newRestartOffset)
    {
        restartOffset = newRestartOffset;
    }

    @Override
    public synchronized int getMinPort()
    {
        return minPort;
    }

    @Override
    public synchronized int getMaxPort()
    {
        return maxPort;
    }

    /**
     * Enforces minPort <= maxPort. Both start at 0, so raising the range means calling setMaxPort
     * before setMinPort: setMinPort(5000) throws while maxPort is 0, but setMaxPort(6000) followed
     * by setMinPort(5000) succeeds.
     */
    @Override
    public synchronized void setMinPort(int newMinPort)
    {
        if (newMinPort <= maxPort)
        {
            minPort = newMinPort;
        }
        else
        {
            throw new IllegalArgumentException(messages[54]);
        }
    }

    /**
     * Counterpart of setMinPort; lowering the range below minPort throws, so lower minPort first.
     */
    @Override
    public synchronized void setMaxPort(int newMaxPort)
    {
        if (newMaxPort >= minPort)
        {
            maxPort = newMaxPort;
        }
        else
        {
            throw new IllegalArgumentException(messages[46]);
        }
    }

    /**
     * Sends the user name, then the password only when the reply code is not 230, the FTP code for
     * a completed login, and the account only when one is set.
     */
    private synchronized void sendPreLoginCommands() throws ProtocolException {
        sendCommandAndCheck(messages[48] + username);
        int replyCode = 0;
        try
        {
            replyCode = getReplyCode();
        }
        catch (Exception excptn)
        {
            throw new ProtocolException(messages[50] + lastResponse);
        }

        if ((replyCode != 230) && (password != null))
        {
            sendCommandAndCheck(messages[49] + password);
        }

        if (account != null)
        {
            sendCommandAndCheck(messages[51] + account);
        }
    }

    /**
     * Builds the command from messages[40], the command name, messages[41], and the parameters
     * wrapped in hostPrefix and portPrefix.
     */
    @Override
    public synchronized void sendSiteCommand(String command, String params)
        throws ProtocolException {
        sendCommandAndCheck(
        		messages[40]
        		+ command 
        		+ messages[41]
        		+ hostPrefix 
        		+ params 
        		+ portPrefix);
    }

    /**
     * Errors from the closing command are ignored so the socket is always closed. The reader and
     * writer are nulled so they are rebuilt by openStreams on the next open.
     */
    private void disconnectQuietly()
    {
        try
        {
            sendCommandAndCheck(messages[25]);
        }
        catch (Exception excptn) {}

        controlSocket.close();
        controlReader = null;
        controlWriter = null;
    }

    /**
     * Checks the control connection and fires the command event before writing, so listeners see
     * the command even if the write fails. The flush is needed because the reply is read straight
     * after. IO errors become FtpIoException.
     */
    public void writeCommand(String command) throws ProtocolException {
        requireConnected();

        fireEvent(new CommandSentEvent(client, command));

        try {
            controlWriter.write(command + lineSeparator);
            controlWriter.flush();
            log(command);
        }
        catch (IOException excptn) {
            throw new FtpIoException(excptn.getMessage(), excptn);
        }
    }

    /**
     * The core send-and-verify step most commands use; it reads exactly one reply.
     */
    private void sendCommandAndCheck(String command) throws ProtocolException {
        writeCommand(command);
        checkReply();
    }

    /**
     * If the server advertises messages[43], it sends that command and enables compression on the
     * data connection; otherwise compression is disabled.
     */
    private void quit() throws ProtocolException {
        if (hasFeature(messages[43])) {
            writeCommand(messages[43]);
            checkReply();
            dataSocket.setCompressionEnabled(true);
        }
        else {
            dataSocket.setCompressionEnabled(false);
        }
    }

    /**
     * Reads one reply and turns an error reply into a ProtocolException whose message is the full
     * reply text.
     */
    private void checkReply() throws ProtocolException
    {
        readReply();
        if (isErrorReply()) {
            throw new ProtocolException(lastResponse);
        }
    }

    /**
     * Reads one complete reply into lastResponse. A blank first line is skipped and reading
     * continues. If the first kept line is a multi-line opener, reading goes on until the closing
     * line. The response event is fired only after lastResponse is fully built.
     */
    @Override
    public void readReply() throws ProtocolException
    {
        // Cleared first, so if reading throws, callers parsing lastResponse never see the previous
        // reply.
        lastResponse = "";

        String line = null;
        StringBuffer stringBuffer = new StringBuffer();
        
        try
        {
        	line = controlReader.readLine();
        	if (line != null && line.trim().equals("")) {
        		line = controlReader.readLine();
        		while (line.equals("")) {
        			line = controlReader.readLine();
        		}
        	} 
        	
        	log(line);
        	
        	if (line != null) {
        		stringBuffer.append(line).append(lineSeparator);
        	}
        	
        	if (isMultiLineReply(line)) {
        		readMultiLine(stringBuffer);
        	}
        }
        catch (IOException excptn) {
			throw new FtpIoException(excptn.getMessage(), excptn);
		}
        
        lastResponse = stringBuffer.toString();
        
        fireEvent(new ResponseReceivedEvent(client, lastResponse));
    }

    /**
     * Wraps the control socket's streams in a reader and writer using the configured encoding, or
     * the platform default when none is set. An unsupported encoding becomes a ProtocolException.
     */
    private void openStreams() throws ProtocolException
    {
        try
        {
            InputStream controlInputStream = controlSocket.getInputStream();
			OutputStream controlOutputStream = controlSocket.getOutputStream();

            if (encoding != null) {
            	controlReader = new BufferedReader(
            			new InputStreamReader(controlInputStream, encoding));
            	controlWriter = new BufferedWriter(
            			new OutputStreamWriter(controlOutputStream, encoding));
            }
            else {
               	controlReader = new BufferedReader(
               			new InputStreamReader(controlInputStream));
            	controlWriter = new BufferedWriter(
            			new OutputStreamWriter(controlOutputStream));
            }
        }
        catch (UnsupportedEncodingException excptn)
        {
            throw new ProtocolException(excptn.getMessage(), excptn);
        }
    }

    /**
     * Wraps both streams in buffers and chooses the copy by transferType: 2 copies raw bytes, any
     * other value translates line ends and characters. IO errors become ProtocolException.
     */
    private long copyData(
    		InputStream input, 
    		OutputStream output, 
    		int mode, 
    		long currentBytes,
			long totalBytes)
    		throws ProtocolException
    {
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);

        try {
            return (transferType == 2 ? copyBinary(bufferedInput, bufferedOutput, mode, currentBytes, totalBytes) :
					copyAscii(bufferedInput, bufferedOutput, mode, currentBytes, totalBytes));
        }
        catch (IOException excptn) {
            throw new ProtocolException(excptn.getMessage(), excptn);
        }
    }

    /**
     * Copies until end of stream or until aborted is set, flushing each chunk so the server
     * receives data as it is read. currentBytes continues from its starting value, so it returns
     * the final position, not just the bytes copied here.
     */
    private long copyBinary(
    		BufferedInputStream input, 
    		BufferedOutputStream output, 
    		int mode, 
    		long currentBytes,
			long totalBytes)
    		throws IOException 
    {
        byte[] readBuffer = new byte[bufferSize];
        int bytesRead = 0;

        while (((bytesRead = input.read(readBuffer)) != -1) && !aborted) {
            output.write(readBuffer, 0, bytesRead);
            output.flush();

            currentBytes += bytesRead;

            if (isProgressDue()) {
                fireEvent(new ProgressEntry(
                		client, 
                		fileName, 
                		localFileName, 
                		mode, 
                		currentBytes, 
                		totalBytes));
            }
        }

        return currentBytes;
    }

    /**
     * Copies while replacing one line separator with another, byte by byte. A small matcher tracks
     * how much of oldLineSeparator has been seen. A full match writes the replacement, and a
     * broken partial match writes back the bytes matched so far. Ordinary bytes are run through
     * translateByte between hostCharset and portCharset, in an order set by mode. Output is staged
     * in a ByteArrayOutputStream and flushed in chunks of about bufferSize.
     */
    private long copyAscii(
    		BufferedInputStream input, 
    		BufferedOutputStream output, 
    		int mode, 
    		long currentBytes,
			long totalBytes)
    		throws IOException, ProtocolException {

        String systemSeparatorProperty = System.getProperties().getProperty(messages[37]);
        byte[] systemSeparator = null;
        byte[] oldLineSeparator = null;

        int systemSeparatorIndex = 0;

        // Send mode replaces the local separator from the system property named by messages[37]
        // with lineSeparator; receive mode does the reverse.
        if (mode == MODE_SEND) {
            oldLineSeparator = systemSeparatorProperty.getBytes();
            systemSeparator = lineSeparator.getBytes();
        }
        else {
            oldLineSeparator = lineSeparator.getBytes();
            systemSeparator = systemSeparatorProperty.getBytes();
        }

        // Next flush threshold. For example, with bufferSize 4096 and a start of 0, staged output
        // is written once currentBytes reaches 4096.
        long reportSize = currentBytes + bufferSize;
        byte[] readBuffer = new byte[bufferSize];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int bytesRead = 0;

        while (((bytesRead = input.read(readBuffer)) != -1) && !aborted) {
            for (int k = 0; k < bytesRead; k++) {
                // systemSeparatorIndex persists across buffer reads, so a separator split between
                // two reads is still matched.
                if (readBuffer[k] == oldLineSeparator[systemSeparatorIndex]) {
                    systemSeparatorIndex++;

                    if (systemSeparatorIndex == oldLineSeparator.length) {
                        outputStream.write(systemSeparator);
                        currentBytes += systemSeparator.length;

                        systemSeparatorIndex = 0;
                    }
                }
                else {
                    if (systemSeparatorIndex > 0) {
                        outputStream.write(oldLineSeparator, 0, systemSeparatorIndex);
                        currentBytes += systemSeparatorIndex;
                        systemSeparatorIndex = 0;
                    }
                    else if (mode == MODE_SEND) {
                        readBuffer[k] = (byte)translateByte(
                        		readBuffer[k], 
                        		hostCharset(), 
                        		portCharset());
                    }
                    else {
                        readBuffer[k] =
                                (byte)translateByte(
                                		readBuffer[k], 
                                		portCharset(),
                                        hostCharset());
                    }

                    outputStream.write(readBuffer[k]);
                    currentBytes++;
                }
            }

            // Flushes the staged bytes when the threshold is reached, but moves the threshold on
            // only when a progress event is due, so until then each later read also flushes.
            if (currentBytes >= reportSize) {
                output.write(outputStream.toByteArray());
                output.flush();
                outputStream.reset();

                if (isProgressDue()) {
                    fireEvent(new ProgressEntry(
                    		client, 
                    		fileName, 
                    		localFileName, 
                    		mode, 
                    		currentBytes, 
                    		totalBytes));

                    reportSize = currentBytes + bufferSize;
                }
            }
        }

        // write out last chunk
        byte[] bytes = outputStream.toByteArray();
        // Writes whatever stayed below the last threshold, then sends a final progress event with
        // the end total.
        if ((bytes != null) && (bytes.length > 0)) {
            output.write(bytes);
            outputStream.reset();
        }

        output.flush();

        fireEvent(new ProgressEntry(
        		client, 
        		fileName, 
        		localFileName, 
        		mode, 
        		currentBytes, 
        		totalBytes));

        return currentBytes;
    }

    public InputStream getDataInputStream() throws ProtocolException
	{
		return dataSocket.getInputStream();
	}

    /**
     * Opens the data connection for command and sends command in the right order. With
     * usePortCommand, a mode command goes out first, the address is parsed from its reply, and the
     * data socket connects to it, with the transfer command sent before or after per commandFirst.
     * Otherwise a local server socket is opened, its address is announced, the command is sent,
     * and the server's connection is accepted.
     */
    public void sendDataCommand(String command) throws ProtocolException
    {
        if (usePortCommand)
        {
            try {
                // If the mode command fails, usePortCommand is turned off and the call repeats
                // through the listening branch. The check after the catch then skips the connect
                // code.
                tryFeatures();
            }
            catch (ProtocolException e) {
                usePortCommand = false;
                sendDataCommand(command);
            }
            
            if (usePortCommand) {
                String[] addressParts = parseReplyAddress(lastResponse);
                // The address of the control connection's peer, compared below against the parsed
                // address to pick a fallback host.
                String hostVerification = ((TcpConnection)controlSocket).getSocket().getInetAddress().getHostAddress();

                if (!commandFirst) {
                    sendCommandAndCheck(command);
                }

                try {
                	if (proxyHost == null) {
                		dataSocket.connect(
                        		(overrideHost != null) 
                        		? overrideHost
                        		: joinAddress(addressParts), 
                        		parsePort(addressParts), 
                        		connectTimeout, 
                        		readTimeout);
                	}
                	else {
                		dataSocket.connectThroughProxy(
                				(overrideHost != null) 
                				? overrideHost
                				: joinAddress(addressParts),
                				parsePort(addressParts),
                				connectTimeout,
                				readTimeout,
                				proxyHost,
                				proxyPort,
                				proxyUser,
                				proxyPassword,
                				proxyDomain);
                	}

                    if (commandFirst) {
                        sendCommandAndCheck(command);
                    }
                }
                catch(Exception exception) {
                    // If connecting to the parsed address fails, the control peer's address is
                    // retried once and remembered in overrideHost for later transfers. If both
                    // addresses are the same, there is nothing else to try and the error is
                    // thrown.
                    if (hostVerification.equals(joinAddress(addressParts))) {
                        throw new ProtocolException(
                        		messages[30] + joinAddress(addressParts), 
                        		exception);
                    }
                    else {
                        overrideHost = hostVerification;
                        log(
                        		messages[30]
									+ joinAddress(addressParts) 
									+ messages[29]
									+ hostVerification);

                        dataSocket.connect(
                        		hostVerification, 
                        		parsePort(addressParts), 
                        		connectTimeout, 
                        		readTimeout);
                    }
                }
            }
        }
        else
        {
            // The server socket must be listening before its port is announced and before the
            // command that makes the server connect.
            dataSocket.openServer(minPort, maxPort, connectTimeout);
            negotiateDataPort();
            sendCommandAndCheck(command);
            dataSocket.accept(connectTimeout, readTimeout);
        }
    }

    /**
     * Keeps isPassive only when the server advertises messages[53]. It then announces the
     * listening address with messages[52] or messages[0].
     */
    private void negotiateDataPort() throws ProtocolException {
    	if (isPassive) {
    		isPassive = hasFeature(messages[53]);
    	}

    	String portCommandArgument = buildPortArgument();

    	if (isPassive) {
    		sendExtendedPassive(portCommandArgument);
    	}
    	else {
    		sendPort(portCommandArgument);
    	}
    }

    private void sendExtendedPassive(String portCommandArgument)
			throws ProtocolException
	{
		try
		{
			sendCommandAndCheck(messages[52] + portCommandArgument);
		}
		catch (ProtocolException excptn)
		{
			throw excptn;
		}
	}

	private void sendPort(String portCommandArgument)
			throws ProtocolException
	{
		try
		{
			sendCommandAndCheck(messages[0] + portCommandArgument);
		}
		catch (ProtocolException excptn)
		{
			throw excptn;
		}
	}

    /**
     * Chooses the argument format by address length and isPassive. IPv6 is accepted only with
     * isPassive, and IPv4 has a format for each setting. An address of any other length leaves the
     * argument empty.
     */
    private String buildPortArgument() throws ProtocolException {
        String portCommandArgument = "";
        byte[] addressBytes = getLocalAddressBytes();
        int addressLength = addressBytes.length;

        // addressLength == 16 IPv6
        // addressLength == 4  IPv4
        if ((addressLength == ipv6AddressLength) && !isPassive) {
			throw new ProtocolException(messages[62]);
		}

        if ((addressLength == ipv6AddressLength) && isPassive) {
        	portCommandArgument =
        			formatEprtArgument(addressBytes);
    	}
    	else if ((addressLength == ipv4AddressLength) && isPassive) {
    		portCommandArgument =
    				formatPortArgumentIpv4(addressBytes);
    	}
    	else if ((addressLength == ipv4AddressLength) && !isPassive) {
    		portCommandArgument =
    				formatPortArgument(addressBytes);
    	}

    	return portCommandArgument;
    }

    /**
     * Appends the unsigned value of each address byte, then the listening port as its high and low
     * bytes. For example, port 50000 adds 195 and 80, since 195*256+80 = 50000.
     */
    private String formatPortArgument(byte[] addressBytes) {
		String portCommandArgument = "";

		// Build the address part of the argument
		for (int i = 0; i < addressBytes.length; i++) {
			portCommandArgument += (addressBytes[i] & 0xFF) + "";
		}

		int localPort = ((TcpConnection)dataSocket).getServerSocket().getLocalPort();

		// And finally append the port number as its high and low byte
        String portString = Integer.toString((localPort >> 8) & 0xFF) + "";
        portString += Integer.toString(localPort & 0xFF);
        portCommandArgument += portString;

		return portCommandArgument;
	}

	/**
	 * Joins the unsigned address bytes, drops the final character of the result, prefixes
	 * messages[5], and appends the whole port number from getLocalPortEncoded.
	 */
	private String formatPortArgumentIpv4(byte[] addressBytes) {
        // Build the address part of the argument
        String portCommandArgument = "";
        for (int i = 0; i < addressBytes.length; i++)
        {
            portCommandArgument += (addressBytes[i] & 0xFF) + "";
        }
        portCommandArgument = portCommandArgument.substring(0, portCommandArgument.length() - 1);

        portCommandArgument = messages[5] + portCommandArgument + "";
        int localPort = getLocalPortEncoded();
        portCommandArgument += localPort + "";

        return portCommandArgument;
    }

    /**
     * Writes the address as groups of two bytes in hex. Adding 256 before formatting and dropping
     * the first digit keeps the leading zero: byte 10 becomes 266, hex "10a", then "0a". The final
     * character is dropped, messages[24] is prefixed, and the port is appended.
     */
    private String formatEprtArgument(byte[] addressBytes) {
        // Build the address part of the argument from pairs of bytes in hex
        String portCommandArgument = "";
        // Steps two bytes at a time, which assumes an even length such as the 16-byte IPv6 address
        // passed in.
        for (int i = 0; i < addressBytes.length; i = i + 2) {
        	int byteHigh = addressBytes[i] & 0xFF;
        	int byteLow = addressBytes[i + 1] & 0xFF;

        	String hex1 = Integer.toString(byteHigh + 256, 16).substring(1);
        	String hex2 = Integer.toString(byteLow + 256, 16).substring(1);

        	portCommandArgument = portCommandArgument + hex1 + hex2 + "";       	
        }

        portCommandArgument = 
        		portCommandArgument.substring(
        				0, 
        				portCommandArgument.length() - 1);

        portCommandArgument = messages[24] + portCommandArgument + "";
        int localPort = getLocalPortEncoded();
        portCommandArgument += localPort + "";

        return portCommandArgument;
    }

    /**
     * Splits the listening port into high and low bytes and recombines them. For example, 50000
     * gives 195 and 80, and 195*256+80 = 50000 again.
     */
    private int getLocalPortEncoded() {
        // If we're in active mode, the remote server is going to connect to us.
        // We therefore tell it the port we are listening on
    	int localPort =
    			((TcpConnection)dataSocket).getServerSocket().getLocalPort();

    	String portHigh = Integer.toString((localPort >> 8) & 0xFF);
    	String portLow = Integer.toString(localPort & 0xFF);

    	return Integer.parseInt(portHigh) * 256
    				+ Integer.parseInt(portLow);
    }

    /**
     * Uses localAddressOverride when set, otherwise the local address of the control socket.
     * Resolution errors become ProtocolException.
     */
    private byte[] getLocalAddressBytes() throws ProtocolException {
        byte[] addressBytes = null;
        try
        {
            if (localAddressOverride() != null)
            {
                addressBytes = InetAddress.getByName(localAddressOverride()).getAddress();
            }
            else
            {
                addressBytes = ((TcpConnection)controlSocket).getSocket().getLocalAddress().getAddress();
            }
        }
        catch (Exception excptn)
        {
            throw new ProtocolException(excptn.getMessage(), excptn);
        }

        return addressBytes;
    }

    public void closeDataConnection()
	{
		dataSocket.close();
	}

    /**
     * Joins the first four address parts; callers pass at least four.
     */
    private String joinAddress(String[] addressParts)
    {
        return addressParts[0] + "" + addressParts[1] + "" + addressParts[2] + "" + addressParts[3];
    }

    private String[] tokensToArray(StringTokenizer tokenizer)
    {
        String[] addressParts = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            addressParts[i++] = tokenizer.nextToken();
        }

        return addressParts;
    }

    /**
     * Splits the format into tokens and checks for four of them, the four address parts
     * parseCustomAddress copies in.
     */
    private boolean isValidListFormat(String newListFormat)
    {
        boolean isValid = true;

        StringTokenizer token = new StringTokenizer(
        		newListFormat.substring(0, newListFormat.length()), "");
        if (token.countTokens() == 4)
        {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Without extended mode, the port is spread over parts 4 and 5: "195" and "80" give 195*256+80
     * = 50000. In extended mode, part 4 already holds the whole port, as built by
     * parsePassiveAddress.
     */
    private int parsePort(String[] addressParts)
    {
        int port = 0;

        if (!isExtendedPassive)
        {
            port=
            	Integer.parseInt(addressParts[4])*256+Integer.parseInt(addressParts[5]);
        }
        else
        {
            port=
            	Integer.parseInt(addressParts[4]);
        }

        return port;
    }

    /**
     * Returns the data address as string parts with the port in the trailing elements. Extended
     * mode and a set listFormat each have their own parser. Otherwise the parts come from a
     * bracketed section of the reply, or from its second token when that section is absent. Fewer
     * than six parts throws, since joinAddress needs four and parsePort two more.
     */
    private String[] parseReplyAddress(String reply) throws ProtocolException
    {
        if (isExtendedPassive)
        {
            return parsePassiveAddress(reply);
        }
        else if (!StringTools.isValidString(listFormat))
        {

        	String addressString = "";
        	String[] addressParts = null;
            int startIdx = -1;
            int stopIdx = -1;

            if ((startIdx = reply.indexOf("")) == -1)
            {
                addressString = parseSecondToken(reply);
                addressParts = tokensToArray(new StringTokenizer(addressString, ""));
            }
            else
            {
                stopIdx = reply.indexOf("", startIdx);
                addressParts = tokensToArray(new StringTokenizer(
                		reply.substring(startIdx + 1, stopIdx), ""));
            }

            if (addressParts.length < 6)
            {
                throw new ProtocolException(messages[39]);
            }

            return addressParts;
        }
        else
        {
            return parseCustomAddress(reply);
        }
    }

    /**
     * Takes the address parts from listFormat and only the last two tokens of the reply's
     * bracketed section as the port bytes, so the server's own address is ignored.
     */
    private String[] parseCustomAddress(String reply) throws ProtocolException
    {
        String[] addressParts = null;

        if (isValidListFormat(listFormat))
        {
            StringTokenizer tokenizer = new StringTokenizer(
            		listFormat.substring(0, listFormat.length()), "");
            int startIdx = reply.indexOf("");
            int stopIdx = reply.indexOf("");
            String[] portParts = tokensToArray(new StringTokenizer(
            		reply.substring(startIdx + 1, stopIdx), ""));
            int size = tokenizer.countTokens();
            addressParts = new String[size + 2];

            int i = 0;
            while (i < size)
            {
                addressParts[i] = tokenizer.nextToken();
                i++;
            }

            addressParts[i] = portParts[portParts.length - 2];
            addressParts[i + 1] = portParts[portParts.length - 1];
        }
        else
        {
            throw new ProtocolException(messages[3]);
        }

        return addressParts;
    }

    /**
     * Reads the port from the reply's delimited section, or from the marker to the end of the
     * reply. It uses the control connection's peer address rather than any address in the reply.
     * The port goes in the last element; with an IPv4 peer that is index 4, the slot parsePort
     * reads in extended mode.
     */
    private String[] parsePassiveAddress(String reply) throws ProtocolException
    {

        int startIdx = 0;
        int stopIdx = 0;
        if (reply.indexOf("") != -1)
        {
            startIdx = reply.indexOf("");
            stopIdx = reply.indexOf("");
        }
        else
        {
            if (reply.indexOf("") == -1)
            {
                throw new ProtocolException(messages[34]);
            }
            else
            {
                startIdx = reply.indexOf("");
                stopIdx = reply.length();
            }
        }

        String port = reply.substring(startIdx + 1, stopIdx);
        port =
        	new StringTokenizer(port.substring(0, port.length()), "")
        		.nextToken();
        String address = ((TcpConnection)controlSocket).getSocket().getInetAddress().getHostAddress();
        StringTokenizer tokenizer = new StringTokenizer(
        		address.substring(0, address.length()), "");
        int size = tokenizer.countTokens();
        String[] addressParts = new String[size + 1];
        int i = 0;

        while (i < size)
        {
            addressParts[i] = tokenizer.nextToken();
            i++;
        }

        addressParts[i] = port;
        return addressParts;

    }

    /**
     * Requires exactly two space-separated tokens and returns the second; any other shape throws
     * messages[61].
     */
    private String parseSecondToken(String message) throws ProtocolException
    {
        String addressString; 
        StringTokenizer tokenizer = new StringTokenizer(message, " ");
        if (tokenizer.countTokens() == 2)
        {
            tokenizer.nextToken();
            addressString = tokenizer.nextToken();
        }
        else
        {
            throw new ProtocolException(messages[61]);
        }
        return addressString;
    }

    private void requireConnected() throws ProtocolException
    {
        if (!controlSocket.isConnected())
        {
            throw new ProtocolException(messages[47]);
        }
    }

    /**
     * A reply line is the start of a multi-line reply when the character after the three-digit
     * code is '-'.
     */
    private boolean isMultiLineReply(String reply)
    {
        return ((reply != null) && (reply.length() > 3) && (reply.charAt(3) == '-'));
    }

    /**
     * Reads lines until one begins with the opening line's three-digit code followed by a space.
     * For example, after "211-Features", reading stops at "211 End". Every line read, including
     * the last, is appended to the buffer.
     */
    private void readMultiLine(StringBuffer buffer) throws IOException {
        
    	String code = buffer.toString().substring(0, 3);
        String endString = code + " ";

        String line = null;
        while ((line = controlReader.readLine()) != null) {
        	if (line == null) {
            	continue;
        	}
        	
        	log(line);
        	buffer.append(line).append(lineSeparator);

        	if (line.startsWith(endString)) {
        		break;
            }
        }
    }

    private boolean hasPendingReply()
    {
        return lastResponse.startsWith("");
    }

    /**
     * Keeps extended mode only when the feature list has messages[20], then sends that command or
     * messages[1]. A failure of messages[1] propagates to sendDataCommand, which switches to the
     * listening path.
     */
    private void tryFeatures() throws ProtocolException
    {
        if (isExtendedPassive) {
        	isExtendedPassive = hasFeature(messages[20]);
        }

        if (isExtendedPassive) {
        	sendFeatureCommand();
        }
        else {
        	sendSystemCommand();
        }
    }

    /**
     * If the extended command is refused, extended mode is turned off before falling back, so
     * parseReplyAddress reads the fallback reply in the matching format.
     */
    private void sendFeatureCommand() throws ProtocolException {
        try {
        	if (isExtendedPassive) {
        		sendCommandAndCheck(messages[20]);
        	}
        }
        catch (ProtocolException excptn) {
            isExtendedPassive = false;
            sendSystemCommand();
        }
    }

    private void sendSystemCommand() throws ProtocolException {
        try {
        	sendCommandAndCheck(messages[1]);
        }
        catch (ProtocolException excptn) {
            throw excptn;
        }
    }

    /**
     * Checks the reply against two error prefixes; checkReply throws whenever this returns true.
     */
    private boolean isErrorReply() {
        return lastResponse.startsWith("")
        		|| lastResponse.startsWith("");
    }

    /**
     * Returns the byte unchanged when either charset is null or empty, or when both name the same
     * charset ignoring case. Otherwise it decodes the single byte in the source charset and
     * returns the first byte of its encoding in the target. An unknown charset name throws
     * UnsupportedEncodingException.
     */
    private int translateByte(int b, String fromCharacterSet, String toCharacterSet)
            throws IOException
    {
        if (fromCharacterSet != null && toCharacterSet != null)
        {
            if (fromCharacterSet.length() == 0 || toCharacterSet.length() == 0)
            {
                return b;
            }
        }
        else
        {
            return b;
        }

        if (fromCharacterSet.equalsIgnoreCase(toCharacterSet))
        {
            return b;
        }

        byte[] bytes = {(byte)b};
        return new String(bytes, fromCharacterSet).getBytes(toCharacterSet)[0] ;
    }
    
    /**
     * A null or empty pattern gives a PositiveRegex; otherwise the pattern is compiled through
     * regexFactory. Any compile error becomes a ProtocolException.
     */
    private Regex createRegex(String regexText) throws ProtocolException {
        try
        {
            if (StringTools.isValidString(regexText))
            {
                return regexFactory.create(regexText);
            }
            else
            {
                return new PositiveRegex();
            }
        }
        catch (Exception excptn)
        {
            throw new ProtocolException(excptn.getMessage(), excptn);
        }
    }

    // CHECKSTYLE:OFF
    
	private static String decodeMessage(
			char[] adChars) {
		// Rewrites the array in place: each character is XORed with one of five fixed keys, chosen
		// by its index modulo 5. The result is returned as an interned string.
		char adUidA = 26;
		for (int i = 0, j = adChars.length;
				i < j;
				adChars[i] ^= adUidA, i++) {
			switch (i % 5) {
				case 0:
					adUidA = (char)19;
					break;
				case 1:
					adUidA = (char)124;
					break;
				case 2:
					adUidA = (char)64;
					break;
				case 3:
					adUidA = (char)83;
					break;
				default:
					adUidA = (char)26;
					break;
			}
		}

		return new String(adChars).intern();
	}

	/**
	 * A one-character string is XORed with a fixed key before being returned; longer strings pass
	 * through unchanged.
	 */
	private static char[] stringToChars(String str) {
		char[] ach = str.toCharArray();
		if (ach.length == 1) {
			ach[0] ^= (char)26;
		}
		return ach;
	}

    // CHECKSTYLE:ON

}
