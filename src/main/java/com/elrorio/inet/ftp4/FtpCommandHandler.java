/*
 * Drives one FTP control session. On bind it stores a per-session CommandChannel, registers the
 * shared codecs, binds itself as the handler for the session's event types and sets the first
 * configured locale. On connect it checks the client address, applies the read timeout, loads
 * transfer limits and sends the 220 greeting; on any failure it replies 421 and closes. Login
 * moves from a stored user name to an account with properties and options, and logout and failed
 * login clear those three attributes together. The running data transfer is kept as a
 * StreamTransferTask attribute: data requests reuse it while it runs, and abort events cancel and
 * remove it.
 */
package com.elrorio.inet.ftp4;

import com.elrorio.inet.AbortTransferEvent;
import com.elrorio.inet.AbortTransferHandler;
import com.elrorio.inet.AddressMessage2;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.ConnectEvent;
import com.elrorio.inet.ContextRequest;
import com.elrorio.inet.ControlCommandCodec;
import com.elrorio.inet.DataConnectionAccessor;
import com.elrorio.inet.DataChannelRequest;
import com.elrorio.inet.DataConnectionRequest;
import com.elrorio.inet.DataConnectionRequestHandler;
import com.elrorio.inet.EchoMessageCodec;
import com.elrorio.inet.ElapsedEvent;
import com.elrorio.inet.EmptyMessageCodec;
import com.elrorio.inet.EmptyMessageCodec2;
import com.elrorio.inet.EventCommandSupport;
import com.elrorio.inet.ExtendedCommandCodec;
import com.elrorio.inet.FileEvent;
import com.elrorio.inet.UpperNameListener;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.Lifecycle;
import com.elrorio.inet.LoginEvent;
import com.elrorio.inet.LogoutEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.MessageReceivedEvent;
import com.elrorio.inet.MessageSentEvent;
import com.elrorio.inet.NameCodec;
import com.elrorio.inet.NameParamEvent;
import com.elrorio.inet.NamedEventHandler;
import com.elrorio.inet.NamedEventHandler2;
import com.elrorio.inet.NamedParamEvent;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.NoArgCommandCodec;
import com.elrorio.inet.StartEventHandler;
import com.elrorio.inet.NoParamEvent;
import com.elrorio.inet.NoParamEvent3;
import com.elrorio.inet.NoParamEventHandler;
import com.elrorio.inet.NoParamsCommand2;
import com.elrorio.inet.PairCodec;
import com.elrorio.inet.PairEventHandler;
import com.elrorio.inet.ParameterCommandCodec;
import com.elrorio.inet.PasswordRequestHandler;
import com.elrorio.inet.PathCodec2;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestContext2;
import com.elrorio.inet.ConnectionEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.SessionEventListener;
import com.elrorio.inet.SessionException;
import com.elrorio.inet.TransferLimitsRequest;
import com.elrorio.inet.SimpleCommand;
import com.elrorio.inet.SingleEventHandler;
import com.elrorio.inet.SingleStringMessage;
import com.elrorio.inet.SingleStringSerializer;
import com.elrorio.inet.StandardCommandCodec;
import com.elrorio.inet.StartEvent;
import com.elrorio.inet.SimpleCommandHandler;
import com.elrorio.inet.StringMessageCodec3;
import com.elrorio.inet.StringPairMessage;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.StreamTransferTask;
import com.elrorio.inet.TransferQueue;
import com.elrorio.inet.UnknownCommandEvent;
import com.elrorio.inet.UnknownCommandHandler;
import com.elrorio.inet.UnsupportedCommandEvent;
import com.elrorio.inet.UnsupportedCommandHandler;
import com.elrorio.inet.UpperNameEvent;
import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.CommandChannel;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.protocol.Reply;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Replies use standard FTP codes, such as 220 ready, 331 password needed, 230 logged in, 530 not
 * logged in, 150 or 125 for a data connection that is opening or already open, 425 when it can't
 * be opened, and 421 when the service closes the session.
 */
public class FtpCommandHandler extends EventCommandSupport
		implements
		MessageHandler,
		ConnectionEventHandler,
		SessionEventHandler,
		SessionEventListener,
		DataConnectionRequestHandler,
		AbortTransferHandler,
		NamedEventHandler,
		UnsupportedCommandHandler,
		TransferQueue,
		SimpleCommandHandler,
		UpperNameListener,
		FileEvent,
		StartEventHandler,
		PairEventHandler,
		PasswordRequestHandler,
		CommandVisitor,
		Lifecycle,
		NoParamEventHandler,
		SingleEventHandler,
		UnknownCommandHandler,
		NamedEventHandler2 {

	/**
	 * Message key that is resolved per session through getLocalizedString, not sent as literal
	 * text.
	 */
	protected static final String LISTENER_ERROR_KEY = decodeString(decodeChars(
					""));

	protected static final String TRANSFER_ERROR_KEY = decodeString(decodeChars(
					""));

	/**
	 * Text table read by index everywhere else. Each entry is built once at class load, so
	 * reordering entries changes attribute names, log messages and reply text together.
	 */
	private static final String[] strings = {
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

	/**
	 * Shared by every session and handed to addCodecs at bind. The array order is the order used
	 * by the feature list, the help list and the first-match lookup in sendCommandHelp.
	 */
	protected static final Codec2[] CODECS =
			new Codec2[]{
					new EmptyMessageCodec2(),new StandardCommandCodec(),
					new SingleStringSerializer(),new EchoMessageCodec(),
					new ExtendedCommandCodec(),
					new StringMessageCodec3(),new NoArgCommandCodec(),
					new PairCodec(),new PathCodec2(),
					new EmptyMessageCodec(),new ParameterCommandCodec(),
					new ControlCommandCodec(),new NameCodec()};

	protected final String welcomeMessage;

	protected final Locale[] locales;

	/**
	 * Set on the control connection at connect; a read that times out surfaces as
	 * InterruptedIOException in the inbound read loop.
	 */
	protected final long timeout;

	/**
	 * Applies to active-mode data connections, while strictPassiveHost applies to passive ones;
	 * see validateDataConnection.
	 */
	protected final boolean strictDataHost;

	protected final boolean strictPassiveHost;

	protected final Logger logger;

	public FtpCommandHandler(SessionConfig config) {
		this.welcomeMessage = config.getWelcomeMessage();
		this.locales = config.getLocales();
		// At least one locale is required because the bind handler takes locales[0] as the session
		// default.
		Assert.greater(locales.length, 0L, strings[7]);

		this.timeout = config.getTimeout();

		Assert.greaterOrEqual(timeout, 0L, strings[6]);

		this.strictDataHost = config.isStrictDataHost();

		this.strictPassiveHost = config.isStrictPassiveHost();

		this.logger = Logger.getLogger(strings[8]);
	}

	public void handle(BindEvent event) {
		Session session = event.getSession();

		// The channel must be stored before any read, write or codec lookup, since all of them
		// fetch it from the same session attribute and cast it without a null check.
		initCommandContext(session);

		registerCommands(session);

		bindEventHandlers(session);

		// handleLanguageChange and formatLanguages read this attribute back, so they depend on
		// bind having run first.
		session.setAttribute(strings[4], locales[0]);
	}

	public void handle(RequestContext2 request) {
		Session session = request.getSession();

		try {
			// Checks run in order: address, then timeout, then transfer limits, then greeting. A
			// failure in any earlier step skips the greeting, and the session is closed with a 421
			// reply.
			checkClientAddress(session);

			session.getConnection().setTimeout(timeout);

			sendFeatures(session);

			sendWelcome(session);
		} catch (TransferListener listenerEx) {
			session.setAttribute(strings[25], listenerEx.getMessage());

			reply(session, 421, getLocalizedString(session,
					LISTENER_ERROR_KEY));

			session.close();
		} catch (ElapsedEvent elapsedEx) {
			session.setAttribute(strings[25], elapsedEx.getMessage());

			reply(session, 421, getLocalizedString(session,
					TRANSFER_ERROR_KEY));

			session.close();
		} catch (Throwable ex) {
			logFailure(ex);

			reply(session, 421);

			session.close();
		} finally {
			// The request is marked handled even after a failure has closed the session.
			request.setHandled();
		}
	}

	public void handle(IncomingEvent event) {
		Session session = event.getSession();

		try {
			CommandChannel handlers =
					(CommandChannel) session.getAttribute(strings[11]);

			// Any failure while writing, or in the listeners of the sent event, closes the session
			// rather than leaving it half-replied.
			handlers.write((Reply) event.getMessage());

			new MessageSentEvent(session, event.getMessage()).fire();

			event.setHandled();
		} catch (Throwable ex) {
			logNotice(ex);

			session.close();
		}
	}

	public void handle(InboundMessageEvent event) {
		Session session = event.getSession();

		// The loop repeats only on a read timeout while a transfer is unfinished. Every other
		// outcome, whether a message, a timeout with no live transfer, or an error, returns after
		// a single pass.
		while (true) {
			try {
				CommandChannel handlers =
						(CommandChannel) session.getAttribute(strings[11]);

				PendingMessage message = handlers.read(session);

				new MessageReceivedEvent(session, message).fire();

				event.setMessage(message);

				return;
			} catch (InterruptedIOException ex) {
				// keep waiting for the next command while a data transfer is running
				StreamTransferTask task = (StreamTransferTask) session.getAttribute(strings[9]);

				if (task != null && !task.isDone()) {
					continue;
				}

				// With no active transfer, a timeout ends the session with a localized 421.
				logTrace(ex);

				reply(session, 421,
									getLocalizedString(session, strings[21]));

				session.close();

				return;
			} catch (Throwable ex) {
				logDetail(ex);

				session.close();

				return;
			}
		}
	}

	public void handleDataConnectionRequest(DataConnectionRequest request) {
		Session context = (Session) request.getContext();

		StreamTransferTask task =
				(StreamTransferTask) context.getAttribute(strings[9]);

		// A live task is reused and the client gets 125. Otherwise a new connection is opened,
		// which replies 150 itself or 425 and null on failure, so a null task leaves the request
		// without a transfer.
		if (task != null && !task.isDone()) {
			reply(context, 125);
		} else {
			task = openDataConnection(request);
		}

		if (task != null) {
			request.setTransfer(task);
		}
	}

	public void handleAbortTransfer(AbortTransferEvent event) {
		EventContext context = event.getContext();

		StreamTransferTask task =
				(StreamTransferTask) context.getAttribute(strings[9]);

		if (task != null) {
			// Waiting for completion after cancelling means the attribute is removed only once the
			// task has stopped. Without a task, only the removal happens.
			task.cancel();

			task.waitUntilDone();
		}

		context.removeAttribute(strings[9]);

		event.setHandled();
	}

	public void onConnectEvent(ConnectEvent event) {
		Session session = event.getSession();

		try {
			// checkLoggedIn throws SessionException when no account is present, which maps to 530
			// before anything is aborted.
			checkLoggedIn(session);

			// The 226 reply is sent before the abort event fires, so it precedes anything the
			// abort path writes.
			reply(session, 226);

			new AbortTransferEvent(session).fire();
		} catch (SessionException ex) {
			reply(session, 530);
		} finally {
			event.setHandled();
		}
	}

	public void handleUnsupportedCommand(UnsupportedCommandEvent event) {
		Session session = event.getSession();

		try {
			checkLoggedIn(session);

			reply(session, 202);
		} catch (SessionException ex) {
			reply(session, 530);
		} finally {
			event.setHandled();
		}
	}

	public void visit(NameParamEvent event) {
		Session session = event.getSession();

		// The parameter is stored as given, with no validation, and 200 is always returned.
		session.setAttribute(strings[24], event.getParameter());

		reply(session, 200);

		event.setHandled();
	}

	public void handle(SimpleCommand command) {
		Session session = command.getSession();

		com.elrorio.inet.protocol.Codec2[] codecs =
				getCommandHandlers(session);

		StringBuffer buffer = new StringBuffer(strings[15]).append(strings[0]);

		for (int i = 0; i < codecs.length; i++) {
			com.elrorio.inet.protocol.Codec2 codec = codecs[i];

			if (codec.isEnabled()) {
				buffer.append(codec.getName());

				// Only the StringMessageCodec3 line gets the language list, for example " EN" plus
				// the separator plus "DE*" when locales are English and German and German is
				// current.
				if (codec instanceof StringMessageCodec3) {
					buffer.append(formatLanguages(session));
				}

				buffer.append(strings[0]);
			}
		}

		buffer.append(strings[18]).append(strings[0]);

		buffer.append(strings[17]).append(strings[0]);

		buffer.append(strings[16]).append(strings[0]);

		buffer.append(strings[1]);

		reply(session, 211, buffer.toString());

		command.setHandled();
	}

	public void onUpperName(UpperNameEvent event) {
		Session session = event.getSession();
		String command = event.getUpperName();

		// An empty name lists all commands; otherwise help for that exact name is sent, and the
		// match is case-sensitive.
		if (command.length() > 0) {
			sendCommandHelp(session, command);
		} else {
			sendCommandList(session);
		}

		event.setHandled();
	}

	public void handleLanguageChange(AddressMessage2 event) {
		Session session = event.getSession();
		String code = event.getArgument();

		// An empty argument reports the current language in upper case, for example "EN", instead
		// of changing it.
		if (code.length() == 0) {
			reply(session, 200,
								((Locale) session.getAttribute(strings[4])).
										getLanguage().toUpperCase());

			event.setHandled();

			return;
		}

		// Matching is by language only, ignoring case, and the first configured locale wins. An
		// unknown code leaves the locale unchanged and replies 504.
		Locale locale = findLocale(code);

		if (locale != null) {
			session.setAttribute(strings[4], locale);

			reply(session, 200);
		} else {
			reply(session, 504);
		}

		event.setHandled();
	}

	public void onStart(StartEvent event) {
		reply(event.getSession(), 200);

		event.setHandled();
	}

	public void handle(StringPairMessage event) {
		Session session = event.getSession();

		try {
			checkLoggedIn(session);

			reply(session, 202);
		} catch (SessionException ex) {
			reply(session, 530);
		} finally {
			event.setHandled();
		}
	}

	public void handlePasswordRequest(PathRequest request) {
		Session session = request.getSession();

		// The pending user name is removed before the check, so each password attempt consumes it.
		// A second password without a new user name gets 503.
		String username = (String) session.getAttribute(strings[10]);

		session.removeAttribute(strings[10]);

		String password = request.getArgument();

		try {
			if (username == null) {
				reply(session, 503);

				return;
			}

			// post presumably throws when authentication fails, which lands in the catch and
			// produces 530 and a failed LoginEvent.
			AuthenticationRequest authentication =
					session.post(new AuthenticationRequest(
							username, password, session.getConnection().
							getRemoteAddress()));

			session.setAttribute(strings[28], authentication.getAccount());

			session.setAttribute(strings[29], authentication.getAccountProperties());

			session.setAttribute(strings[27], authentication.getAccountOptions());

			// Accounts flagged secured are refused on a SocketConnection. The three login
			// attributes are cleared first so the session is left logged out, and the exception
			// then takes the 530 path.
			if (authentication.getAccount().isSecured() &&
					session.getConnection() instanceof SocketConnection) {
				session.removeAttribute(strings[28]);

				session.removeAttribute(strings[29]);

				session.removeAttribute(strings[27]);

				throw new Exception(strings[26]);
			}

			reply(session, 230);

			new LoginEvent(session, username, true, "").fire();
		} catch (Exception ex) {
			reply(session, 530);

			new LoginEvent(session, username, false,
								ex.getMessage() != null ? ex.getMessage() : ex.toString()).
					fire();

			// After a failed login the client address is checked again, and that check can close
			// the session with 421.
			verifyClientAddress(session);
		} finally {
			request.setHandled();
		}
	}

	public void visit(NoParamsCommand2 command) {
		Session session = command.getSession();

		// Order matters: the transfer is stopped, the account is cleared, 221 is sent, and only
		// then is the connection closed.
		new AbortTransferEvent(session).fire();

		logoutUser(session);

		reply(session, 221);

		// closeSession2 fires a second abort; handleAbortTransfer then finds no task and only
		// removes the attribute again.
		closeSession2(session);

		command.setHandled();
	}

	public void handle(NoParamEvent3 event) {
		Session session = event.getSession();

		// Resets the session to the just-connected state without closing it: the transfer is
		// aborted, the login is cleared and the greeting is resent.
		new AbortTransferEvent(session).fire();

		logoutUser(session);

		sendWelcome(session);

		event.setHandled();
	}

	public void onNoParamEvent(NoParamEvent event) {
		reply(event.getSession(), 215, strings[23]);

		event.setHandled();
	}

	public void handle(SingleStringMessage event) {
		Session session = event.getSession();

		// A new user name drops any current login before the name is stored for
		// handlePasswordRequest to consume.
		logoutUser(session);

		session.setAttribute(strings[10], event.getText());

		reply(session, 331);

		event.setHandled();
	}

	public void handleUnknownCommand(UnknownCommandEvent event) {
		reply(event.getSession(), 500);

		event.setHandled();
	}

	public void handle(NamedParamEvent event) {
		reply(event.getSession(), 501);

		event.setHandled();
	}

	protected void initCommandContext(Session session) {
		CommandChannel handlers =
				new CommandChannel();

		session.setAttribute(strings[11], handlers);
	}

	protected void registerCommands(Session session) {
		addCodecs(session, CODECS);
	}

	protected void bindEventHandlers(Session session) {
		// Each event type dispatched to this object must be bound here; an event type left out
		// never reaches its handler method.
		session.bind(RequestContext2.class, this);

		session.bind(IncomingEvent.class, this);

		session.bind(InboundMessageEvent.class, this);

		session.bind(DataConnectionRequest.class, this);

		session.bind(AbortTransferEvent.class, this);

		session.bind(ConnectEvent.class, this);

		session.bind(UnsupportedCommandEvent.class, this);

		session.bind(NameParamEvent.class, this);

		session.bind(SimpleCommand.class, this);

		session.bind(UpperNameEvent.class, this);

		session.bind(AddressMessage2.class, this);

		session.bind(StartEvent.class, this);

		session.bind(StringPairMessage.class, this);

		session.bind(PathRequest.class, this);

		session.bind(NoParamsCommand2.class, this);

		session.bind(NoParamEvent3.class, this);

		session.bind(NoParamEvent.class, this);

		session.bind(SingleStringMessage.class, this);

		session.bind(UnknownCommandEvent.class, this);

		session.bind(NamedParamEvent.class, this);
	}

	protected void checkClientAddress(Session session)
			throws Request.RequestException {

		// The final true distinguishes this control-connection check from the data-connection and
		// post-login checks, which pass false.
		session.post(new NamedRequest(
				session.getConnection().getRemoteAddress(),
				session.getConnection().getRemotePort(),
				true));
	}

	protected void checkLoggedIn(Session session)
			throws SessionException {

		getAccount(session);
	}

	protected String formatLanguages(Session session) {
		// The leading space separates the list from the codec name it is appended to. The current
		// locale is marked with '*', compared by full Locale equality.
		StringBuffer buffer = new StringBuffer(" ");

		Locale current = (Locale) session.getAttribute(strings[4]);

		for (int i = 0; i < locales.length; i++) {
			if (i > 0) {
				buffer.append(strings[20]);
			}

			buffer.append(locales[i].getLanguage().toUpperCase());

			if (locales[i].equals(current)) {
				buffer.append('*');
			}
		}

		return buffer.toString();
	}

	protected Locale findLocale(String language) {
		for (int i = 0; i < locales.length; i++) {
			Locale locale = locales[i];

			if (locale.getLanguage().equalsIgnoreCase(language)) {
				return locale;
			}
		}

		return null;
	}

	protected void sendCommandHelp(Session session, String command) {
		com.elrorio.inet.protocol.Codec2[] codecs =
				getCommandHandlers(session);

		for (int i = 0; i < codecs.length; i++) {
			com.elrorio.inet.protocol.Codec2 codec = codecs[i];

			// The first codec with an exactly equal name supplies the 214 help text. With no
			// match, the command name is echoed with the strings[12] suffix.
			if (codec.getName().equals(command)) {
				reply(session, 214, codec.getHelp());

				return;
			}
		}

		reply(session, 214, command + strings[12]);
	}

	protected void sendCommandList(Session session) {
		com.elrorio.inet.protocol.Codec2[] codecs =
				getCommandHandlers(session);

		StringBuffer buffer = new StringBuffer(strings[2])
				.append(strings[0]);

		// Unlike the feature list, this lists every codec, whether enabled or not.
		for (int i = 0; i < codecs.length; i++) {
			buffer.append(codecs[i].getName()).append(strings[0]);
		}

		buffer.append(strings[1]);

		reply(session, 211, buffer.toString());
	}

	protected void logoutUser(Session session) {
		Account account = (Account) session.getAttribute(strings[28]);

		// LogoutEvent fires only when an account is present, so logging out an anonymous session
		// is a no-op.
		if (account != null) {
			new LogoutEvent(session).fire();

			session.removeAttribute(strings[28]);

			session.removeAttribute(strings[29]);

			session.removeAttribute(strings[27]);
		}
	}

	protected StreamTransferTask openDataConnection(DataConnectionRequest request) {
		Session context = (Session) request.getContext();

		Connection connection = null;

		try {
			DataConnectionAccessor info =
					new DataChannelRequest(context).execute().getChannel();

			// Only active mode includes the port in the 150 reply.
			if (info.isActive()) {
				reply(context, 150,
									Integer.toString(info.getPort()));
			} else {
				reply(context, 150);
			}

			// The 150 reply goes out before the connection is opened or validated, so a later
			// failure follows it with 425.
			connection = info.openConnection();

			validateDataConnection(context, connection, info.isActive());

			Responder request2 =
					new ContextRequest(context).submit().getResponder();

			StreamTransferTask task =
					new StreamTransferTask(context, connection,
																		 request2);

			// The task is stored so later data requests can reuse it and abort events can cancel
			// it.
			context.setAttribute(strings[9], task);

			return task;
		} catch (Throwable ex) {
			// connection is null until openConnection returns, which keeps this close from running
			// on a failure that happened earlier.
			if (connection != null) {
				connection.close();
			}

			logger.log(Level.WARNING, strings[22], ex);

			reply(context, 425);

			return null;
		}
	}

	protected void validateDataConnection(Session session,
																				Connection connection,
																				boolean active)
			throws Exception {

		session.post(new NamedRequest(connection.getRemoteAddress(),
																	connection.getRemotePort(),
																	false));

		// A peer on another host than the control connection is rejected only when the strict flag
		// for the current mode is set. Since && binds tighter than ||, active uses strictDataHost
		// and passive uses strictPassiveHost. For example, active with strictDataHost true and a
		// different host throws, so openDataConnection closes the connection and replies 425.
		if (!InetTools.sameHost(session.getConnection().getRemoteAddress(),
														connection.getRemoteAddress())) {
			if (active && strictDataHost || !active
					&& strictPassiveHost) {
				throw new Exception(strings[13]);
			}
		}
	}

	protected void sendWelcome(Session session) {
		// The custom greeting is used only when isValidString accepts it; otherwise the default
		// 220 text is sent.
		if (StringTools.isValidString(welcomeMessage)) {
			reply(session, 220, welcomeMessage);
		} else {
			reply(session, 220);
		}
	}

	protected void closeSession2(Session session) {
		new AbortTransferEvent(session).fire();

		session.close();
	}

	private void verifyClientAddress(Session session) {
		try {
			// Any exception from this check closes the session with a localized 421; otherwise the
			// session stays open for another login attempt.
			session.post(new NamedRequest(
									 session.getConnection().getRemoteAddress(),
									 session.getConnection().getRemotePort(),
									 false));
		} catch (Exception x) {
			reply(session, 421, getLocalizedString(session,
																								 TRANSFER_ERROR_KEY));

			session.close();
		}
	}

	protected com.elrorio.inet.protocol.Codec2[] getCommandHandlers(Session session) {
		return ((CommandChannel) session.getAttribute(strings[11])
		).getCodecs();
	}

	protected void sendFeatures(Session session) throws Request.RequestException {
		// Exceptions propagate to the connect handler, which replies 421 and closes.
		SessionAttributes.setSession(session.post(new TransferLimitsRequest()).getTransferLimits(), session);
	}

	private void logFailure(Throwable ex) {
		// Returns early so nothing is logged unless FINE is enabled; the three other log helpers
		// below work the same way, differing only in message.
		if (!logger.isLoggable
				(Level.FINE)) {
			return;
		}

		logger.log(Level.FINE, strings[3], ex);
	}

	private void logNotice(Throwable ex) {
		if (!logger.isLoggable
				(Level.FINE)) {
			return;
		}

		logger.log(Level.FINE, strings[19], ex);
	}

	private void logDetail(Throwable ex) {
		if (!logger.isLoggable
				(Level.FINE)) {
			return;
		}

		logger.log(Level.FINE, strings[14], ex);
	}

	private void logTrace(Throwable ex) {
		if (!logger.isLoggable
				(Level.FINE)) {
			return;
		}

		logger.log(Level.FINE, strings[5], ex);
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();

		// Only a one-character input gets this extra XOR before decodeString; longer input is
		// returned as is. The array is changed in place.
		if (chars.length == 1) {
			chars[0] ^= 51;
		}

		return chars;
	}

	private static String decodeString(char[] chars) {
		// Each char is XORed in place with one of five constants picked by its index modulo 5, so
		// the sequence of constants repeats every five characters.
		for (int i = 0, l = chars.length; i < l; i++) {
			int c = 0;

			switch (i % 5) {
				case 0: {
					c = 116;

					break;
				}
				case 1: {
					c = 115;

					break;
				}
				case 2: {
					c = 2;

					break;
				}
				case 3: {
					c = 103;

					break;
				}
				default: {
					c = 51;

					break;
				}
			}

			chars[i] ^= c;
		}

		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
