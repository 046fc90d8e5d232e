/*
 * Runs the control channel of an FTP session and sets up its data connections. The constructor
 * opens the control socket, optionally wraps it in SSL, creates a first SocketConnector2 transport
 * and reads the server greeting. Each command goes through execute, which writes one line and
 * reads one reply, so a command and its reply stay paired. Active data connections come from
 * connect, which installs an SslTransport and sends a port argument built from the local address.
 * Passive ones come from enterPassiveMode, which parses the reply into a host and port and
 * installs a SocketConnector2. The open*Socket methods then ask whichever transport is current for
 * a socket.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.CommandSentEvent;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.listing.ResponseReceivedEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FtpConnection {
  public static final int FTP_PORT = 21;

  public static final int NO_PROTECTION = 0;
  public static final char CLEAR_PROTECTION = 67;
  public static final char SAFE_PROTECTION = 83;
  public static final char ENCRYPTED_PROTECTION = 69;
  public static final char PRIVATE_PROTECTION = 80;

  /**
   * Appended to every command line written by send.
   */
  public static final String lineTerminator = decodeChars(toXorChars(""));

  private static final int IPV4_ADDRESS_LENGTH = 4;

  private static final int IPV6_ADDRESS_LENGTH = 16;

  /**
   * Source of the encoding, timeout, local address, event firing and feature checks used
   * throughout.
   */
  private Connection2 config = null;

  /**
   * Current control socket; null once close has run, which is what isClosed tests. sendRestart may
   * swap it for an SSL layer and switchToPlain may swap it back.
   */
  private Socket socket = null;
  /**
   * Socket that sat under the SSL layer added by sendRestart, kept so switchToPlain can fall back
   * to it.
   */
  private Socket plainSocket = null;
  /**
   * Set only by saveSslSocket, to the SSL control socket that switchToPlain replaces.
   */
  private Socket sslSocket = null;
  private SSLContext sslContext = null;
  private Connector2 transport = null;
  /**
   * Handed by value to each transport built later, so changing it affects only later transports.
   * The constructor sets it from the ssl flag and setProtection updates it.
   */
  private boolean dataProtected = false;
  private boolean extendedPassive = false;
  /**
   * Picks the port argument format in buildPortArgument; sendPort may overwrite it from the
   * server's feature support.
   */
  private boolean secureData = false;
  private String host = null;
  protected String serverName = null;
  protected boolean sslClose = true;
  private boolean sslEnabled = false;

  private String[] cipherSuites = null;

  /**
   * When set, wrapSsl hands it each new SSL session until it reports itself verified.
   */
  private SessionVerifier sessionVerifier = null;

  /**
   * Last reply read, kept even when it was an error reply.
   */
  private FtpReply lastResponse = null;

  /**
   * Cached reader over the control socket; readResponse rebuilds it only when the socket or
   * encoding changes.
   */
  private BufferedReader reader = null;
  private Socket readerSocket = null;
  private String readerEncoding = null;

  /**
   * Stays -1 until setLocalPort; read back through getSendBufferSize.
   */
  private int localPort = -1;

  private int remotePort = -1;

  private String passiveAddress = null;
  private String proxyHost = null;
  private int proxyPort = 1080;
  private String proxyUser = null;
  private String proxyPassword = null;
  /**
   * Default only; the constructor overwrites it with the value from the connection parameters.
   */
  private String proxyType = stringTable[22];

  private Logger logger = null;

  /**
   * Builds a connection whose control socket is not wrapped in SSL at the start.
   */
  public static FtpConnection createPlain(Connection2 config, ConnectionParameters connectionData, SSLContext context, String[] cipherSuites, Logger logger) throws ProtocolException {
    return new FtpConnection(config, connectionData, context, cipherSuites, logger, false);
  }

  /**
   * Builds a connection whose control socket is wrapped in SSL before the greeting is read.
   */
  public static FtpConnection createSecure(Connection2 config, ConnectionParameters connectionData, SSLContext context, String[] cipherSuites, Logger logger) throws ProtocolException {
    return new FtpConnection(config, connectionData, context, cipherSuites, logger, true);
  }

  /**
   * Connects and reads the greeting; any failure, including an error reply to the greeting, comes
   * out as ProtocolException.
   */
  protected FtpConnection(Connection2 config, ConnectionParameters connectionData, SSLContext context, String[] cipherSuites, Logger logger, boolean ssl) throws ProtocolException { 

    Assert.notNull(connectionData);
    Assert.notNull(context);
    Assert.notNull(logger);

    this.config = config;
    this.logger = logger;
    this.sslContext = context;
    this.cipherSuites = cipherSuites;

    isValidHostSpec(config.getHostSpec());

    // Order matters: the socket must exist and be wrapped before the greeting is read, and proxy
    // settings are loaded before any transport is built.
    try {
      socket = connectionData.createSocket();
      if (ssl) {
        // autoclose is true here, so closing the SSL layer also closes the socket under it; no
        // plain socket is kept to return to.
        socket = wrapSsl(socket, true);
      }

      loadProxySettings(connectionData);

      // The two branches pass the same values and differ only in whether the local address or the
      // host comes first.
      if (serverName != null) {
        transport = new SocketConnector2(this, this, config.getLocalAddress(), connectionData.getHost(), 0, config.getTimeout(), ssl, sslEnabled);
      }
      else {
        transport = new SocketConnector2(this, this, connectionData.getHost(), config.getLocalAddress(), 0, config.getTimeout(), ssl, sslEnabled);
      }
      // A connection created with ssl starts with data protection on.
      dataProtected = ssl;

      // The timeout must be in place before readResponse blocks on the greeting.
      applyTimeout(socket);
      readResponse();
    }
    catch (Exception ex) {
      throw new ProtocolException(ex.getMessage(), ex);
    }
  }

  /**
   * Closes both control sockets and the transport, then clears the fields so isClosed reports true
   * and execute refuses new commands.
   */
  public void close() {
    closeSocket(socket);
    closeSocket(plainSocket);
    if (transport != null) {
      transport.close();
    }
    socket = null;
    plainSocket = null;
    transport = null;
  }

  /**
   * Swallows every failure. A null socket raises NullPointerException, which the catch absorbs, so
   * close works when plainSocket was never set.
   */
  private void closeSocket(Socket socket) {
    try {
      socket.close();
    }
    catch (Exception ex) {
    }
  }

  public boolean isClosed() {
    return socket == null;
  }

  private void checkOpen() {
    if (isClosed()) {
      throw new IllegalStateException(stringTable[28]);
    }
  }

  /**
   * Returns true only when the tokenizer splits the whole input into exactly four tokens.
   */
  private boolean isValidHostSpec(String input) {
    StringTokenizer tokenizer;

    tokenizer = new StringTokenizer(input.substring(0, (input.length())), "");
    if (tokenizer.countTokens() == 4) {
      return true;
    }
    return false;
  }

  private void loadProxySettings(ConnectionParameters connectionData) {
    this.proxyHost = connectionData.getProxyHost();
    this.proxyPort = connectionData.getProxyPort();
    this.proxyUser = connectionData.getProxyUserId();
    this.proxyPassword = connectionData.getProxyPassword();
    this.proxyType = connectionData.getProxyType();
  }

  public String getHost() {
    return this.host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Also pushes the flag to the current transport when it is a SocketConnector2, so the change
   * takes effect without rebuilding it.
   */
  public synchronized void setSslEnabled(boolean sslEnabled) {
    this.sslEnabled = sslEnabled;
    if (transport != null && (transport instanceof SocketConnector2)) {
      ((SocketConnector2)transport).setPreConnect(sslEnabled);
    }
  }

  /**
   * Rejects an address that fails isValidHostSpec; enterPassiveMode uses a valid one in place of
   * the host in the server's reply.
   */
  public void setPassiveAddress(String host) throws ProtocolException {
    if (isValidHostSpec(host)) {
      this.passiveAddress = host; 
    }
    else {
      throw new ProtocolException(stringTable[9]);
    }
  }

  public synchronized boolean isSslEnabled() {
    return sslEnabled;
  }

  /**
   * Synchronized so another thread cannot send between this command and the read of its reply.
   * Throws IllegalStateException after close.
   */
  public synchronized FtpReply execute(String command) throws ProtocolException {
    checkOpen();
    send(command);
    return readResponse();
  }

  public synchronized FtpReply getLastResponse() {
    return lastResponse;
  }

  /**
   * Writes the command and terminator in the configured encoding, or the platform default when
   * none is set, and flushes so the server sees the line at once.
   */
  public synchronized void send(String command) throws ProtocolException {
    Assert.notNull(command);

    try {
      OutputStream out = socket.getOutputStream();
      if (config.getEncoding() != null) {
        out.write((command+lineTerminator).getBytes(config.getEncoding()));
      }
      else {
        out.write((command+lineTerminator).getBytes());
      }
      out.flush();

      config.fireCommandSent(new CommandSentEvent(config, command));

      // Commands with one particular prefix are logged as a fixed text from the table rather than
      // as written.
      if (command != null && command.startsWith(stringTable[36])) {
        logger.info(stringTable[35]);
      }
      else {
        logger.info(command);
      }
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ProtocolException(ex.getMessage(), ex);
    }
  }

  /**
   * Reads one reply, skipping greeting replies first. Any failure, including an error reply, is
   * wrapped in a new ProtocolException that carries the same message.
   */
  public synchronized FtpReply readResponse() throws ProtocolException {
    try {
      // one reader per socket and encoding: it keeps what a read took in past its reply
      if (readerSocket != socket || !Objects.equals(readerEncoding, config.getEncoding())) {
        if (config.getEncoding() != null) {
          reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), config.getEncoding())); 
        }
        else {
          reader = new BufferedReader(new InputStreamReader(socket.getInputStream())); 
        }
        readerSocket = socket;
        readerEncoding = config.getEncoding();
      }
      BufferedReader buff = reader;

      FtpReply reply = FtpReply.read(buff);
      //read all greeting lines
      while (reply.isGreeting()) {
        logger.info(reply.toString());
        reply = FtpReply.read(buff);
      }

      config.fireResponseReceived(new ResponseReceivedEvent(config, reply.toString()));

      logger.info(reply.toString());
      // Stored before checkReply, so getLastResponse still shows a reply that caused an exception.
      lastResponse = reply;
      checkReply(reply);
      return reply;
    }
    catch (Exception ex) {
      throw new ProtocolException(ex.getMessage(), ex);
    }
  }

  /**
   * Turns an error reply into ProtocolException with the reply text as the message.
   */
  private static void checkReply(FtpReply reply) throws ProtocolException {
    if (reply.isError()) {
      throw new ProtocolException(reply.toString());
    }
  }

  public boolean getSslClose() {
    return sslClose;
  }

  public void setSslClose(boolean close) {
    sslClose = close;
  }

  public synchronized void setExtendedPassive(boolean isExtended) {
    this.extendedPassive = isExtended;
  }

  public synchronized boolean isExtendedPassive() {
    return extendedPassive;
  }

  public synchronized void setSecureData(boolean isSecure) {
    this.secureData = isSecure;
  }

  public synchronized boolean isSecureData() {
    return secureData;
  }

  /**
   * Each helper below sends a fixed prefix from the table followed by its argument, through
   * execute.
   */
  public FtpReply sendTypedCommand(String cmd) throws ProtocolException {
    Assert.notNull(cmd);
    return execute(stringTable[31] + cmd);
  }

  public FtpReply sendQueryCommand(String req) throws ProtocolException {
    Assert.notNull(req);
    return execute(stringTable[27] + req);
  }

  public void sendCommandVoid(String mode) throws ProtocolException {
    execute(stringTable[26] + mode);
  }

  public void sendPathCommand(String path) throws ProtocolException {
    Assert.notNull(path);
    execute(stringTable[6] + path);
  }

  public void sendCommandNoArgs() throws ProtocolException {
    execute(stringTable[3]);
  }

  public void sendNameCommand(String name) throws ProtocolException {
    Assert.notNull(name);
    execute(stringTable[43] + name);
  }

  public void sendCommandNoArgsB() throws ProtocolException {
    execute(stringTable[30]);
  }

  /**
   * An error reply to this command is ignored; I/O failures are also reported as
   * ProtocolException, so they are ignored too.
   */
  public void sendOptionalCommand() throws ProtocolException {
    try {
      execute(stringTable[41]);
    }
    catch (ProtocolException ex) {

    }
  }

  /**
   * Sends the port argument for an active data connection. transport must already be the
   * SslTransport installed by connect.
   */
  private void sendPort() throws ProtocolException {
    String portSpec;

    try {
      // When feature checks are on, secureData is reduced to what the server supports, and the new
      // value stays for later calls.
      if (config.isFeatureCheckEnabled() && secureData) {
        secureData = config.isFeatureSupported(stringTable[14]);
      }

      // Built after the feature check, so the format matches the final secureData value.
      portSpec = buildPortArgument();
      if (secureData) {
        sendExtendedPort(portSpec);
      }
      else {
        sendPortCommand(portSpec);
      }
    }
    catch (ProtocolException ex) {
      throw ex;
    }

  }

  private void sendExtendedPort(String portSpec) throws ProtocolException {
    try {
      execute(stringTable[5] + portSpec);
    }
    catch (ProtocolException ex) {
      throw ex;
    }

  }

  private void sendPortCommand(String portSpec) throws ProtocolException {
    try {
      execute(stringTable[29] + portSpec);
    }
    catch (ProtocolException ex) {
      throw ex;
    }

  }

  /**
   * Chooses the format by address length and secureData. A 16-byte address without secureData
   * throws. Any length other than 4 or 16 falls through and returns an empty argument.
   */
  private String buildPortArgument() throws ProtocolException {
    String portSpec = "";
    byte[] addressBytes = getLocalAddressBytes();
    int addressLength = addressBytes.length;

    if (addressLength == IPV6_ADDRESS_LENGTH && !secureData) {
      throw new ProtocolException(stringTable[40]);
    }

    if (addressLength == IPV6_ADDRESS_LENGTH && secureData) {
      portSpec = formatPortV6(addressBytes);
    }
    else if (addressLength == IPV4_ADDRESS_LENGTH && secureData) {
      portSpec = formatPortV4Parts(addressBytes);
    }
    else if (addressLength == IPV4_ADDRESS_LENGTH && !secureData) {
      portSpec = formatPortV4(addressBytes);
    }
    return portSpec;
  }

  /**
   * Each address byte is masked with 255 so a negative byte prints as 0 to 255; for example byte
   * -64 prints as 192.
   */
  private String formatPortV4(byte[] address) {
    String portSpec = "";

    for (int k = 0; k < address.length; k++) {
      portSpec += (address[k] & 255) + "";
    }
    int port = ((SslTransport)transport).getLocalPort();
    // Splits the port into high and low bytes; port 5001 gives 5001 >> 8 = 19 and 5001 & 255 =
    // 137.
    portSpec += Integer.toString((port >> 8) & 255) + "" + Integer.toString(port & 255);
    return portSpec;
  }

  /**
   * Replaces the transport before sendPort runs, because the port argument reads the local port of
   * the new SslTransport.
   */
  public synchronized void connect(int action, int port) throws ProtocolException {
    transport.close();
    transport = new SslTransport(this, action, port, dataProtected, sslContext);
    sendPort();
  }

  private String formatPortV4Parts(byte[] address) {
    String portSpec = "";
    for (int k = 0; k < address.length; k++) {
      portSpec += (address[k] & 255) + "";
    }
    // Drops the last character of the built address text before adding the table prefix and the
    // port.
    portSpec = portSpec.substring(0, portSpec.length() - 1);
    portSpec = stringTable[34] + portSpec + "" + getLocalPortValue() + "";
    return portSpec;
  }

  private String formatPortV6(byte[] address) {
    String portSpec = "";
    String high, low;

    for (int k = 0; k < address.length; k += 2) {
      // Adding 256 before printing in hex and then dropping the first digit always gives two
      // digits; byte 0x0a gives 266, printed "10a", kept as "0a", and byte -1 gives 511, printed
      // "1ff", kept as "ff".
      high = Integer.toString((address[k] & 255) + 256, 16).substring(1);
      low  = Integer.toString((address[k+1] & 255) + 256 , 16).substring(1);
      portSpec += high + low + "";
    }

    portSpec = portSpec.substring(0, portSpec.length() - 1);
    portSpec = stringTable[33] + portSpec + "" + getLocalPortValue() + "";
    return portSpec; 
  }

  /**
   * Splits the transport's local port into bytes and joins them again, which for any port from 0
   * to 65535 returns the same number, e.g. 19 * 256 + 137 = 5001.
   */
  private int getLocalPortValue() {
    String high, low;
    int port = ((SslTransport)transport).getLocalPort();

    high = Integer.toString(((port) >> 8) & 0xFF);
    low = Integer.toString(port & 0xFF);

    return Integer.parseInt(high) * 256 + Integer.parseInt(low);
  }

  /**
   * Uses the address of the host field when one is set, resolved by name, otherwise the local
   * address of the control socket; the result is 4 bytes for IPv4 and 16 for IPv6.
   */
  private byte[] getLocalAddressBytes() throws ProtocolException {
    byte[] address = null;

    try {
      if (getHost() != null) {
        address = InetAddress.getByName(getHost()).getAddress();
      }
      else {
        address =  socket.getLocalAddress().getAddress();
      }

      return address;
    }
    catch (Exception ex) {
      throw new ProtocolException(ex.getMessage(), ex);
    }
  }

  /**
   * Sends the passive command matching extendedPassive, derives the data host and port from the
   * reply, and installs a new SocketConnector2 carrying the current protection, SSL and proxy
   * settings.
   */
  public synchronized void enterPassiveMode(boolean isSecure) throws ProtocolException {
    FtpReply reply;
    String 
      data = "";

    if (!extendedPassive) {
      reply = execute(stringTable[24]);
    }
    else {
      reply = execute(stringTable[25]);
    }

    data = reply.getText();

    String host = "";
    int port;

    // Without a character with code 40, the reply must split into six tokens or the call fails;
    // with it, only the text between that character and the first character with code 41 is
    // parsed.
    if (!extendedPassive) {
      if (data.indexOf(40) == -1) {
        if (new StringTokenizer(data, "").countTokens() != 6) {
          throw new ProtocolException(stringTable[23]);
        }
      }
      else {
        data = data.substring(data.indexOf(40) + 1, data.indexOf(41));
      }

      // With a preset passive address, the four address fields of the reply are skipped and that
      // address is used instead.
      if (StringTools.isValidString(passiveAddress)) {
        if (isValidHostSpec(passiveAddress)) {
          host = passiveAddress;

          for (int i = 0; i < 4; i++) {
            data = data.substring(data.indexOf(',') + 1, data.length()); 
          }
        }
        else {
          throw new ProtocolException(stringTable[9]);
        }
      }
      else {
        // Otherwise the host is taken from the first four comma-separated fields, each removed
        // from data in turn.
        for (int i = 0; i < 4; i++) {
          host += data.substring(0, data.indexOf(','));
          data = data.substring(data.indexOf(',') + 1, data.length());

          if (i != 3) {
            host += "";
          }
        }
      }

      // What remains is the two port fields; for "10,0,0,5,19,137" four passes leave "19,137" and
      // the port is 19 * 256 + 137 = 5001.
      port = 256 * Integer.parseInt(data.substring(0, data.indexOf(',')))
        + Integer.parseInt(data.substring(data.indexOf(',') + 1, data.length()));
    }
    else {
      // In extended mode the host is always the control connection's remote address; only the port
      // comes from the reply.
      host = socket.getInetAddress().getHostAddress();
      data = this.parsePassiveReply(data);
      port = Integer.parseInt(data);
    }

    // A proxy variant of the transport is built only when the parameters carry a proxy host.
    if (serverName != null) {
      if (proxyHost == null) {
        transport = new SocketConnector2(this, this, config.getLocalAddress(), host, port, config.getTimeout(), dataProtected, sslEnabled);
      }
      else {
        transport = new SocketConnector2(this, this, config.getLocalAddress(), host, port, config.getTimeout(), dataProtected, sslEnabled, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
      }
    }
    else {
      if (proxyHost == null) {
        transport = new SocketConnector2(this, this, host, config.getLocalAddress(), port, config.getTimeout(), dataProtected, sslEnabled);
      }
      else {
        transport = new SocketConnector2(this, this, host, config.getLocalAddress(), port, config.getTimeout(), dataProtected, sslEnabled, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
      }
    }
  }

  public void sendLogin(String login) throws ProtocolException {
    Assert.notNull(login);
    execute(stringTable[4] + login);
  }

  public void sendPassword(String password) throws ProtocolException {
    Assert.notNull(password);
    execute(stringTable[47] + password);
  }

  public void sendTypeChar(char type) throws ProtocolException {
    execute(stringTable[17] + type);
  }

  public void sendIntArg(int arg) throws ProtocolException {
    execute(stringTable[21] + arg);
  }

  public void sendIntPair(int arg1, int arg2) throws ProtocolException {
    execute(stringTable[21] + arg1 + stringTable[20] + arg2);
  }

  public void sendMode(String mode) throws ProtocolException {
    execute(stringTable[55] + mode);
  }

  /**
   * Each open*Socket method hands a command line to the current transport, so connect or
   * enterPassiveMode must set up the data path first.
   */
  public synchronized Socket openDataSocket(String task) throws ProtocolException {
    Assert.notNull(task, stringTable[1]);
    return transport.openSocket(stringTable[7] + task);
  }

  public synchronized Socket openPassiveSocket(String task) throws ProtocolException {
    Assert.notNull(task, stringTable[1]);
    return transport.openSocket(stringTable[0] + task);
  }

  /**
   * With a null task the command is sent without an argument.
   */
  public synchronized Socket openTransferSocket(String task) throws ProtocolException {    
    if (task != null) {
      return transport.openSocket(stringTable[18] + task);
    }
    return transport.openSocket(stringTable[19]);
  }

  public synchronized Socket openNamedSocket(String name) throws ProtocolException {
    return transport.openSocket(stringTable[32] + name);
  }

  /**
   * The second command is sent only if the first is accepted, because execute throws on an error
   * reply.
   */
  public synchronized void sendTwoArgs(String rnfrArg, String rntoArg) throws ProtocolException {
    Assert.notNull(rnfrArg);
    Assert.notNull(rntoArg);
    execute(stringTable[52] + rnfrArg);
    execute(stringTable[51] + rntoArg);
  }

  public void sendCommandS() throws ProtocolException {
    execute(stringTable[15]);
  }

  public void sendStringArg(String account) throws ProtocolException {
    Assert.notNull(account);
    execute(stringTable[46] + account);
  }

  public void sendSiteArg(String arg) throws ProtocolException {
    Assert.notNull(arg);
    execute(stringTable[48] + arg);
  }

  public void sendCommandV(String arg) throws ProtocolException {
    Assert.notNull(arg);
    execute(stringTable[54] + arg);
  }

  public String queryStringValue() throws ProtocolException {
    return execute(stringTable[39]).getText();
  }

  /**
   * Adds a space before the argument only when it is non-empty, so an empty subCmd sends the bare
   * command.
   */
  public synchronized Socket openDataConnection(String subCmd) throws ProtocolException {
    Assert.notNull(subCmd);

    String 
      cmdLine = stringTable[45], 
      argLine = (subCmd == null || subCmd.length() <= 0) ? "" : " " + subCmd;

    cmdLine = cmdLine + argLine;
    return transport.openSocket(cmdLine);
  }

  public synchronized Socket openControlConnection(String subCmd) throws ProtocolException {
    Assert.notNull(subCmd);

    String 
      cmdLine = stringTable[10], 
      argLine = (subCmd.length() <= 0) ? "" : " " + subCmd;

    cmdLine = cmdLine + argLine;
    return transport.openSocket(cmdLine);
  }

  public String queryPathValue() throws ProtocolException {
    return execute(stringTable[8]).getText();
  }

  public String queryCurrentDir() throws ProtocolException {
    return execute(stringTable[44]).getText();
  }

  public String queryRemoteValue(String path) throws ProtocolException {
    return execute(stringTable[16] + path).getText();
  }

  public String queryString(String field) throws ProtocolException {
    return execute(stringTable[37] + field).getText();
  }

  public FtpReply queryStatus() throws ProtocolException {
    return execute(stringTable[38]);
  }

  /**
   * After the command is accepted, the control socket is wrapped in SSL with autoclose false,
   * keeping the socket underneath open in plainSocket. readResponse then builds a new reader
   * because the socket changed.
   */
  public synchronized void sendRestart(String marker) throws ProtocolException {
    execute(stringTable[53] + marker);
    plainSocket = socket;
    socket = wrapSsl(socket, false);
  }

  /**
   * Prints the reply to standard output, then picks start and end positions in the text and throws
   * if neither search matches. It returns the first token of the text between them, which
   * enterPassiveMode parses as the port.
   */
  private String parsePassiveReply(String data) throws ProtocolException {
    int start = 0, end = 0;

    System.out.println(stringTable[13] + data);

    if (data.indexOf("") != -1) {
      start = data.indexOf("");
      end = data.indexOf("");
    }
    else if (data.indexOf("") != -1) {
      start = data.indexOf("");
      end = data.length();
    }
    else {
      throw new ProtocolException(stringTable[12]);
    }

    data = data.substring(start + 1, end);
    StringTokenizer tok = new StringTokenizer(data.substring(0, data.length()), "");

    return tok.nextToken();
  }

  /**
   * Puts a client-mode SSL layer over an existing connected socket, reusing its host name and
   * port. autoclose decides whether closing the SSL layer closes the socket under it.
   */
  private Socket wrapSsl(Socket socket, boolean autoclose) throws ProtocolException {
    SSLSocketFactory factory = (SSLSocketFactory)sslContext.getSocketFactory();
    String address = socket.getInetAddress().getHostName();
    int port = socket.getPort();

    try {
      SSLSocket sslSocket = (SSLSocket)factory.createSocket(socket, address, port, autoclose);
      sslSocket.setUseClientMode(true);
      if (cipherSuites != null) {
        sslSocket.setEnabledCipherSuites(cipherSuites);
      }
      // getSession makes the handshake happen if it has not yet, so verification runs on a
      // completed session; once the verifier reports success, later wraps skip it.
      if (sessionVerifier != null && !sessionVerifier.isVerified()) {
        sessionVerifier.verify(sslSocket.getSession());
      }
      return sslSocket;
    }
    catch (IOException ex) {
      throw new ProtocolException(ex.getMessage(), ex);
    }
  }

  /**
   * Sends the command, then drops back to the plain control socket if sendRestart had wrapped it.
   */
  public void quit() throws ProtocolException {
    execute(stringTable[42]);
    switchToPlain();
  }

  /**
   * Closes the SSL control socket only when sslClose is set. Because sendRestart wraps with
   * autoclose false, the plain socket stays usable and becomes the control socket again.
   */
  private void switchToPlain() throws ProtocolException {
    if (sslClose && socket instanceof SSLSocket) {
      try {
        socket.close();
      }
      catch (Exception ex) {
        throw new ProtocolException(ex.getMessage());
      }
    }
    if (plainSocket != null) {
      try {
        saveSslSocket();  
        socket = plainSocket;
      }
      catch (Exception ex) {
        throw new ProtocolException(ex.getMessage(), ex);
      }
    }

  }

  /**
   * Keeps a reference to the SSL control socket before switchToPlain replaces it.
   */
  private void saveSslSocket() {
    if (socket instanceof SSLSocket) {
      sslSocket = socket;
    }
  }

  /**
   * An error whose message starts with one particular text from the table is swallowed; any other
   * failure is rethrown.
   */
  public void tryQuit() throws ProtocolException {
    try {
      execute(stringTable[50]);
    }
    catch (ProtocolException ex) {
      if (!ex.getMessage().startsWith(stringTable[49])) {
        throw ex;
      }
    }
  }

  /**
   * Only PRIVATE_PROTECTION turns data protection on; every other level turns it off. Transports
   * that already exist keep the value they were given.
   */
  public synchronized void setProtection(char protectionLevel) throws ProtocolException {
    execute(stringTable[2] + protectionLevel);
    dataProtected = (protectionLevel == PRIVATE_PROTECTION);
  }

  /**
   * Applies the configured timeout as the socket read timeout in milliseconds.
   */
  private void applyTimeout(Socket socket) throws ProtocolException {
    try {
      socket.setSoTimeout(config.getTimeout());
    }
    catch (Exception ex) {
      throw new ProtocolException(ex.getMessage(), ex);
    }
  }

  public void setLocalPort(int port) {
    this.localPort = port;
  }

  public void setRemotePort(int port) {
    this.remotePort = port;
  }

  public Socket openArgSocket(String arg) throws ProtocolException {
    String cmd = stringTable[11];
    String argLine = (arg.length() <= 0) ? "" : " " + arg;

    cmd = cmd + argLine;
    return transport.openSocket(cmd);
  }

  /**
   * These static accessors give other classes in the package access to private members of a given
   * connection.
   */
  static Socket wrapSsl(FtpConnection connection, Socket socket, boolean autoclose) throws ProtocolException {
    return connection.wrapSsl(socket, autoclose);
  }

  static void configureSocket(FtpConnection connection, Socket socket) throws ProtocolException {
    connection.applyTimeout(socket);
  }

  /**
   * Returns localPort as set by setLocalPort, or -1 if it was never set.
   */
  static int getSendBufferSize(FtpConnection connection) {
    return connection.localPort;
  }

  /**
   * Returns remotePort as set by setRemotePort, or -1 if it was never set.
   */
  static int getReceiveBufferSize(FtpConnection connection) {
    return connection.remotePort;
  }

  static Logger getLogger(FtpConnection connection) {
    return connection.logger;
  }

  public SessionVerifier getSessionVerifier() {
    return sessionVerifier;
  }

  public void setSessionVerifier(SessionVerifier sessionVerifier) {
    this.sessionVerifier = sessionVerifier;
  }  

  /**
   * Filled once when the class loads, before any instance exists, so field initializers such as
   * proxyType can read it.
   */
  private static final String[] stringTable;
  static {
    stringTable = new String[56];
    stringTable[0] = decodeChars(toXorChars(""));
    stringTable[1] = decodeChars(toXorChars(""));
    stringTable[2] = decodeChars(toXorChars(""));
    stringTable[3] = decodeChars(toXorChars(""));
    stringTable[4] = decodeChars(toXorChars(""));
    stringTable[5] = decodeChars(toXorChars(""));
    stringTable[6] = decodeChars(toXorChars(""));
    stringTable[7] = decodeChars(toXorChars(""));
    stringTable[8] = decodeChars(toXorChars(""));
    stringTable[9] = decodeChars(toXorChars(""));
    stringTable[10] = decodeChars(toXorChars(""));
    stringTable[11] = decodeChars(toXorChars(""));
    stringTable[12] = decodeChars(toXorChars(""));
    stringTable[13] = decodeChars(toXorChars(""));
    stringTable[14] = decodeChars(toXorChars(""));
    stringTable[15] = decodeChars(toXorChars(""));
    stringTable[16] = decodeChars(toXorChars(""));
    stringTable[17] = decodeChars(toXorChars(""));
    stringTable[18] = decodeChars(toXorChars(""));
    stringTable[19] = decodeChars(toXorChars(""));
    stringTable[20] = decodeChars(toXorChars(""));
    stringTable[21] = decodeChars(toXorChars(""));
    stringTable[22] = decodeChars(toXorChars(""));
    stringTable[23] = decodeChars(toXorChars(""));
    stringTable[24] = decodeChars(toXorChars(""));
    stringTable[25] = decodeChars(toXorChars(""));
    stringTable[26] = decodeChars(toXorChars(""));
    stringTable[27] = decodeChars(toXorChars(""));
    stringTable[28] = decodeChars(toXorChars(""));
    stringTable[29] = decodeChars(toXorChars(""));
    stringTable[30] = decodeChars(toXorChars(""));
    stringTable[31] = decodeChars(toXorChars(""));
    stringTable[32] = decodeChars(toXorChars(""));
    stringTable[33] = decodeChars(toXorChars(""));
    stringTable[34] = decodeChars(toXorChars(""));
    stringTable[35] = decodeChars(toXorChars(""));
    stringTable[36] = decodeChars(toXorChars(""));
    stringTable[37] = decodeChars(toXorChars(""));
    stringTable[38] = decodeChars(toXorChars(""));
    stringTable[39] = decodeChars(toXorChars(""));
    stringTable[40] = decodeChars(toXorChars(""));
    stringTable[41] = decodeChars(toXorChars(""));
    stringTable[42] = decodeChars(toXorChars(""));
    stringTable[43] = decodeChars(toXorChars(""));
    stringTable[44] = decodeChars(toXorChars(""));
    stringTable[45] = decodeChars(toXorChars(""));
    stringTable[46] = decodeChars(toXorChars(""));
    stringTable[47] = decodeChars(toXorChars(""));
    stringTable[48] = decodeChars(toXorChars(""));
    stringTable[49] = decodeChars(toXorChars(""));
    stringTable[50] = decodeChars(toXorChars(""));
    stringTable[51] = decodeChars(toXorChars(""));
    stringTable[52] = decodeChars(toXorChars(""));
    stringTable[53] = decodeChars(toXorChars(""));
    stringTable[54] = decodeChars(toXorChars(""));
    stringTable[55] = decodeChars(toXorChars(""));
  }

  /**
   * Returns a new array from the string; only a one-character input is changed, by XOR with 0x1a.
   */
  private static char[] toXorChars(String str) {
    char[] out = str.toCharArray();

    if (out.length == 1) {
      out[0] = (char)(out[0] ^ 0x1a);
    }

    return out;
  }

  /**
   * Changes the array in place and returns the result interned.
   */
  private static String decodeChars(char[] data) {
    for (int k = 0, max = data.length; k < max; k++) {
      // The key at position k depends on k % 5, so positions 0, 5, 10 and so on share one key.
      data[k] = (char)(data[k] ^ ((k % 5 == 0) ? 0x1c : (k % 5 == 1) ? 0x5b : (k % 5 == 2) ? 0x39 : (k % 5 == 3) ? 0x5f : 0x1a));
    }
    return new String(data).intern();
  }
}
