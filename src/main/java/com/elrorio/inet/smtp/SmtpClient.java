package com.elrorio.inet.smtp;

import com.elrorio.inet.connection.Connection2;
import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ssl.ProxyConnection;
import com.elrorio.inet.ssl.SecureConnection;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

public class SmtpClient extends FtpClient {

	/**
	 * SmtpClient inner connection.
	 */
	private Connection2 connection = null;

	/**
	 * Ssl context.
	 */
	private SSLContext sslContext = null;

	/**
	 * Secure login name.
	 */
	private String loginName = null;

	/**
	 * Secure login secret (password).
	 */
	private String loginSecret = null;

	/**
	 * Secure login realm.
	 */
	private String loginRealm = null;

	/**
	 * Alt Login name.
	 */
	private String altLoginName = null;

	/**
	 * Alt login secret (password).
	 */
	private String altLoginSecret = null;

	/**
	 * Alt login realm.
	 */
	private String altLoginRealm = null;

	/**
	 * Default proxy port.
	 */
	private static final int DEFAULT_PROXY_PORT = 1080;

	/**
	 * Default proxy type.
	 */
	private static final String DEFAULT_PROXY_TYPE2 = decrypt(decrypt(""));

	/**
	 * Proxy host name.
	 */
	private String proxyHost3 = null;

	/**
	 * Proxy port value.
	 */
	private int proxyPort3 = DEFAULT_PROXY_PORT;

	/**
	 * Proxy login name.
	 */
	private String proxyUser3 = null;

	/**
	 * Proxy login secret.
	 */
	private String proxyPassword3 = null;

	/**
	 * Proxy type.
	 */
	private String proxyType2 = DEFAULT_PROXY_TYPE2;

	/**
	 * SMTP mode.
	 */
	private int mode = MODE_DIRECT;

	/**
	 * Use independent secure protocols.
	 */
	public static final int MODE_DIRECT = 0;
	/**
	 * Use SMTP command <tt>STARTTLS</tt> to establish a secure connection.
	 */
	public static final int MODE_STARTTLS = 1;

	/**
	 * Default SMTP port.
	 */
	public final static int DEFAULT_PORT = 465;

	/**
	 * SMTP commands and diagnostic messages.
	 */
	private final static String[] messages3 = { decrypt(decrypt("")), 
			decrypt(decrypt("")), 
			decrypt(decrypt("")),
			decrypt(decrypt("")),
			decrypt(decrypt("")), 
			decrypt(decrypt(""))};
	public static int counter = 0;

	/**
	 * @param host
	 *            SMTP 主机名
	 */
	public SmtpClient(String host) {
		this(host, DEFAULT_PORT);
	}

	/**
	 * @param host
	 *            SMTP host name
	 * @param port
	 */
	public SmtpClient(String host, int port) {
		super(host);
		int count = counter;
		setPort(port);

		if (count != 0) {
			int flag = AbstractEvent.flag;
			++flag;
			AbstractEvent.flag = flag;
		}
	}

	/**
	 * @param loginName
	 *            secure login name.
	 * @param loginSecret
	 *            secure login secret.
	 */
	public void setCredentials(String loginName, String loginSecret) {
		this.loginName = loginName;
		this.loginSecret = loginSecret;
	}

	/**
	 * @param loginName
	 *            secure login name.
	 * @param loginSecret
	 *            secure login secret.
	 * @param loginRealm
	 *            secure login realm.
	 */
	public void setCredentialsWithRealm(String loginName, String loginSecret,
			String loginRealm) {
		this.loginName = loginName;
		this.loginSecret = loginSecret;
		this.loginRealm = loginRealm;
	}

	/**
	 * @param mode
	 *            SMTP mode (MODE_DIRECT, MODE_STARTTLS).
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * @return SMTP mode.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param context
	 *            SSL context.
	 */
	public void setSslContext(SSLContext context) {
		this.sslContext = context;
	}

	/**
	 * @param altLoginName
	 *            alt. login name.
	 * @param altLoginSecret
	 *            alt. login secret.
	 */
	public void setAltCredentials(String altLoginName, String altLoginSecret) {
		this.altLoginName = altLoginName;
		this.altLoginSecret = altLoginSecret;
	}

	/**
	 * @param altLoginName
	 *            alt. login name.
	 * @param altLoginSecret
	 *            alt. login secret.
	 * @param altLoginRealm
	 *            alt. login realm.
	 */
	public void setAltCredentialsWithRealm(String altLoginName,
			String altLoginSecret, String altLoginRealm) {
		this.altLoginName = altLoginName;
		this.altLoginSecret = altLoginSecret;
		this.altLoginRealm = altLoginRealm;
	}

	/**
	 * @param userId
	 *            proxy server login name.
	 * @param password
	 *            proxy server login secret.
	 */
	@Override
	public void setProxyCredentials(String userId, String password) {
		proxyUser3 = userId;
		proxyPassword3 = password;
	}

	/**
	 * @param host
	 *            proxy host name.
	 * @param port
	 *            proxy port.
	 */
	@Override
	public void setProxy(String host, int port) {
		proxyHost3 = host;
		proxyPort3 = port;
	}

	/**
	 * @param proxyType
	 *            proxy type.
	 */
	@Override
	public void setProxyType(String proxyType) {
		proxyType2 = proxyType;
	}

	/**
	 * Drops proxy credentials. Proxy mode will be switched off.
	 */
	@Override
	public void resetProxy() {
		setProxyCredentials(null, null);
		setProxy(null, DEFAULT_PROXY_PORT);
		setProxyType(DEFAULT_PROXY_TYPE2);
	}

	/**
	 * Connects to SMTP server.
	 * 
	 * @throws FtpException
	 */
	@Override
	public void connect() throws FtpException {
		int count = counter;
		try {
			// the plain connection is only opened when the direct secure one was not
			open: {
				if (mode == MODE_DIRECT) {
					connection = new SecureConnection(host, port, connectTimeout,
							sslContext);
					if (proxyHost3 != null) {
						connection.setProxy(proxyHost3, proxyPort3);
						connection.setProxyCredentials(proxyUser3, proxyPassword3);
						connection.setProxyType(proxyType2);
					}
					if ((altLoginName != null) && (altLoginSecret != null))
						((SecureConnection) connection).setAltCredentials(altLoginName,
								altLoginSecret, altLoginRealm);
					if ((loginName != null) && (loginSecret != null))
						((SecureConnection) connection).setCredentials(loginName, loginSecret,
								loginRealm);
					connection.setSoTimeout(soTimeout);

					((SecureConnection) connection).connect();
					if (count == 0)
						break open;
				}

				connection = new Connection2(host, port, connectTimeout);
				if (proxyHost3 != null) {
					connection.setProxy(proxyHost3, proxyPort3);
					connection.setProxyCredentials(proxyUser3, proxyPassword3);
					connection.setProxyType(proxyType2);
				}
				connection.setSoTimeout(soTimeout);
				connection.connect();
			}

			input = new BufferedReader(new InputStreamReader(connection.getInputStream(),
					messages3[3]));
			output = new BufferedOutputStream(connection.getOutputStream());
			fireConnected(host);
			readResponse();

			String clientName = null;
			if ((this.clientName != null)
					&& (this.clientName.trim().length() > 0))
				clientName = this.clientName;
			else
				try {
					clientName = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException ex) {
					clientName = messages3[1];
				}
			try {
				writeLine(output, messages3[2] + clientName);
				readResponse();
			} catch (Exception ex21) {
				writeLine(output, messages3[4] + clientName);
				readResponse();
			}
			if (mode == MODE_STARTTLS) {
				sendCommand(messages3[5]);
				ProxyConnection proxyConnection = new ProxyConnection(
						connection.getSocket(), sslContext);
				if ((altLoginName != null) && (altLoginSecret != null))
					proxyConnection.setAltCredentials(altLoginName, altLoginSecret,
							altLoginRealm);
				if ((loginName != null) && (loginSecret != null))
					proxyConnection.setCredentials(loginName, loginSecret, loginRealm);
				connection.setSocket(proxyConnection.getSocket());
				input = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), messages3[3]));
				output = new BufferedOutputStream(connection.getOutputStream());
				writeLine(output, messages3[2] + clientName);
				readResponse();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new FtpException(ex.getMessage(), ex);
		}
		if (AbstractEvent.flag != 0) {
			++count;
			counter = count;
		}
	}

	/**
	 * Disconnects from target server. Closes all I/O communication streams.
	 * Fires "disconnected" event.
	 * 
	 * @throws FtpException
	 */
	@Override
	public void disconnect() throws FtpException {
		synchronized (this) {
			try {
				if (output != null) {
					writeLine(output, messages3[0]);
					readResponse();
					connection.close();
					output = null;
					input = null;
					socket = null;
				}
			} catch (Exception ex) {
				throw new FtpException(ex.getMessage(), ex);
			}
		}
		fireDisconnected(host);
	}

	/**
	 * First step of decoding an obfuscated constant: single characters are
	 * masked with a fixed key.
	 */
	private static char[] decrypt(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 127);
		}
		return chars;
	}

	/**
	 * Second step of decoding an obfuscated constant: each character is
	 * masked with a key chosen by its position.
	 */
	private static String decrypt(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 93;
				break;
			default:
				key = 127;
			}

			chars[index] = (char) (chars[index] ^ key);
		}

		return (new String(chars)).intern();
	}

}
