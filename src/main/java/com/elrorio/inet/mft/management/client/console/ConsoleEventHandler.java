/*
 * Runs the console side of the client. On StartApplicationRequest it builds a ContextHandle over a
 * ConsoleConnection, stores a ConsoleTerminal and the command objects as session attributes, binds
 * itself for every console event type, and runs a ConnectionTask2 on its own thread. Input arrives
 * through InboundMessageEvent, where the terminal reads the next pending message; output leaves
 * through IncomingEvent, where the terminal handles a MessageEvent. Each command handler runs a
 * management request on the shared context, picks a resource key by its outcome and replies with a
 * MessageEvent built from a StringResource. ApplicationDisposedEvent raises DisposeRequest and
 * cancels the running task.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.RequestContext2;
import com.elrorio.inet.SessionEventListener;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.DomainListOperation;
import com.elrorio.inet.mft.management.DomainOperationRequest;
import com.elrorio.inet.mft.management.ServerActionRequest;
import com.elrorio.inet.mft.management.StatisticsTask;
import com.elrorio.inet.mft.management.client.ConnectRequest;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.StartDomainTask;
import com.elrorio.inet.mft.management.ServiceStatusRequest;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.DisposeRequest;
import com.elrorio.inet.ConnectionTask2;
import com.elrorio.inet.ConnectionEventHandler;
import com.elrorio.inet.MessageReceivedEvent;
import com.elrorio.inet.MessageSentEvent;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.inet.ContextHandle;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsoleEventHandler implements StartApplicationRequest.Handler,
    ApplicationDisposedEvent.Handler, ConnectionEventHandler, SessionEventHandler,
    SessionEventListener, NoticeHandler, InfoHandler, DomainListHandler,
    StatisticsHandler, HelpHandler, QuitHandler, ServiceStatusHandler, ServerActionHandler,
    DomainActionHandler, DomainOperationHandler {

    /**
     * Session attribute key for the per-session ConsoleTerminal; attachState writes it and both
     * message handlers read it back.
     */
    private static final String attributeKey = decode(decodeChars(""));
    /**
     * Shared command instances, listed in the order the help text shows their usage;
     * registerHandlers stores each one in the session under its upper-cased name.
     */
    private static final Command[] handlers = new Command[] { new StatisticsCommand(),
            new HelpCommand(), new QuitCommand(), new ServiceStatusCommand(), new DomainActionCommand(),
            new ServerActionCommand(), new DomainOperationCommand(), new NoticeCommand(), };

    private final EventContext context;

    /**
     * The running connection task: null before start and again after disposal.
     */
    private ConnectionTask2 runner;
    private final Logger logger;

    /**
     * Resource keys for replies and the logger name, referred to by index throughout the handlers.
     */
    private static final String[] strings = {
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
    };

    public ConsoleEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(strings[16]);
        // Only application-level events are bound here; session events are bound in the start
        // handler once the session exists.
        this.context.bind(StartApplicationRequest.class, this);
        this.context.bind(ApplicationDisposedEvent.class, this);
    }

    public void handle(StartApplicationRequest event) {
        boolean check = NoticeEvent.flag;
        // The terminal and the commands are attached before the task thread starts, so the first
        // message event finds its terminal. Without it the cast in the message handlers yields
        // null, the call fails, and the session is closed.
        ContextHandle contextHandle = new ContextHandle(context, new ConsoleConnection(), true);
        attachState(contextHandle);
        registerHandlers(contextHandle);
        bindEvents(contextHandle);

        runner = new ConnectionTask2(contextHandle);
        Thread thread = new Thread(runner);
        // A non-daemon thread keeps the JVM running after main returns, until the task ends or the
        // quit handler calls System.exit.
        thread.setDaemon(false);
        thread.start();
        if (check) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    public void handle(ApplicationDisposedEvent event) {
        // Disposal is raised on the context before the runner is cancelled. Nulling runner makes a
        // second disposal skip the cancel.
        new DisposeRequest(context).raise();

        if (runner != null) {
            runner.cancel();
            runner = null;
        }
    }

    /**
     * Raises ConnectRequest and on success sends strings[2] and marks the event handled. Any
     * Throwable sends strings[1] instead and leaves the event unhandled.
     */
    public void handle(RequestContext2 event) {
        Session session = event.getSession();
        try {
            new ConnectRequest(context).raise();
            new MessageEvent(session, new StringResource(context, strings[2]).toString()).send();
            event.setHandled();
        } catch (Throwable t) {
            new MessageEvent(session, new StringResource(context,strings[1]).toString()).send();
        }
    }

    /**
     * Outgoing path. The session's terminal handles the message, then MessageSentEvent announces
     * it. A message that is not a MessageEvent, or a session without a terminal, falls into the
     * catch, which logs a warning and closes the session.
     */
    public void handle(IncomingEvent event) {
        Session session = event.getSession();
        try {
            ConsoleTerminal state = (ConsoleTerminal) session.getAttribute(attributeKey);
            state.handle((MessageEvent) event.getMessage());

            new MessageSentEvent(session, event.getMessage()).fire();
            event.setHandled();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[15], t);
            session.close();
        }
    }

    /**
     * Input path. The terminal reads the next pending message from the session,
     * MessageReceivedEvent announces it, and it becomes this event's message. On failure the error
     * is logged, the session is closed and no message is set.
     */
    public void handle(InboundMessageEvent event) {
        Session session = event.getSession();
        try {
            ConsoleTerminal state = (ConsoleTerminal) session.getAttribute(attributeKey);
            PendingMessage response = state.read(session);

            new MessageReceivedEvent(session, response).fire();
            event.setMessage(response);
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
            session.close();
        }
    }

    /**
     * Replies with the fixed text of strings[22]; the event carries no input.
     */
    public void handle(NoticeEvent event) {
        Session session = event.getSession();
        new MessageEvent(session, new StringResource(context,strings[22]).toString()).send();
        event.setHandled();
    }

    /**
     * Replies with the fixed text of strings[21].
     */
    public void handle(InfoEvent event) {
        Session session = event.getSession();
        new MessageEvent(session, new StringResource(context,strings[21]).toString()).send();
        event.setHandled();
    }

    /**
     * Runs DomainListOperation synchronously on the calling thread. A null or empty result sends
     * strings[12]. Otherwise the domain names are joined into one string and passed as the only
     * parameter of strings[13].
     */
    public void handle(DomainListEvent event) {
        boolean check = NoticeEvent.flag;
        Session session = event.getSession();
        DomainListOperation serverNames = new DomainListOperation(context);
        serverNames.run();
        DomainDescriptor[] descriptors = serverNames.getDomains();
        if (descriptors == null || descriptors.length == 0) {
            new MessageEvent(session, new StringResource(context,strings[12]).toString()).send();
            event.setHandled();
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < descriptors.length; i++) {
                if (i > 0) {
                    // The separator goes before every name except the first, so it never leads or
                    // trails the list.
                    stringBuffer.append(strings[6]);
                }
                stringBuffer.append(descriptors[i].getName());

                if (check) {
                    break;
                }
            }

            Object[] params = new Object[] { stringBuffer.toString(),};
            new MessageEvent(session, new StringResource(context,strings[13]).toString(params)).send();
            event.setHandled();
        }
    }

    /**
     * Fetches statistics for the event's target. A null result skips to the strings[9] reply;
     * otherwise the values below are formatted into strings[7].
     */
    public void handle(StatisticsEvent event) {
        Session session = event.getSession();
        StatisticsTask request = new StatisticsTask(context, event.getTarget());
        request.run();

        Statistics statistics = request.getStatistics();
        if (statistics != null) {
            // The parameter order is start date, stop date, current sessions, total sessions,
            // users, bytes and files uploaded, bytes and files downloaded, files deleted; it must
            // match the placeholders of the strings[7] resource. Missing dates become empty
            // strings, and users are combined with strings[8].
            Object[] params = new Object[] {
                statistics.getStartDate() != null ? statistics.getStartDate().toString() : "",
                statistics.getStopDate() != null ? statistics.getStopDate().toString() : "",
                new Integer(statistics.getCurrentSessions()),
                new Integer(statistics.getTotalSessions()),
                StringTools.combine(strings[8], statistics.getUsers()),
                new Long(statistics.getBytesUploaded()),
                new Long(statistics.getFilesUploaded()),
                new Long(statistics.getBytesDownloaded()),
                new Long(statistics.getFilesDownloaded()),
                new Long(statistics.getFilesDeleted())
            };
            new MessageEvent(session, new StringResource(context,strings[7]).toString(params)).send();
            if (!NoticeEvent.flag) {
                event.setHandled();
                return;
            }
        }

        new MessageEvent(session, new StringResource(context,strings[9]).toString()).send();
        event.setHandled();
    }

    /**
     * Builds the help text from each command's usage, separated by strings[6], and passes it as
     * the single parameter of strings[5].
     */
    public void handle(HelpEvent event) {
        boolean check = NoticeEvent.flag;
        Session session = event.getSession();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < handlers.length; i++) {
            if (i > 0) {
                stringBuffer.append(strings[6]);
            }
            stringBuffer.append(handlers[i].getUsage());

            if (check) {
                break;
            }

        }
        new MessageEvent(session, new StringResource(context,strings[5]).toString(stringBuffer.toString())).send();
        event.setHandled();
    }

    /**
     * First tries to send QuitMsg on the client's server session and close that session. A
     * HandleException is ignored, so quitting still goes ahead when that step fails.
     */
    public void handle(QuitEvent event) {
        try {
            Session session = new ClientContextHolder(context).getClient().getSession();

            QuitMsg.createOutgoing(session).send();
            session.close();
        } catch(HandleException e) {
            // ignore
        }
        Session session = event.getSession();
        new MessageEvent(session, new StringResource(context,strings[14]).toString()).send();
        session.close();
        event.setHandled();
        // Exits the JVM after the console session is closed. Exiting also runs any shutdown hooks,
        // such as the one the application registers.
        System.exit(0);
    }

    /**
     * Sends strings[20] when the service status request succeeds and strings[19] when it fails.
     */
    public void handle(ServiceStatusEvent event) {
        Session session = event.getSession();
        ServiceStatusRequest request = new ServiceStatusRequest(context);
        request.run();

        String resourceKey = request.isSuccessful() ? strings[20] : strings[19];
        new MessageEvent(session, new StringResource(context, resourceKey).toString()).send();
        event.setHandled();
    }

    /**
     * Sends strings[10] on success and strings[11] on failure of the server action request.
     */
    public void handle(ServerActionEvent event) {
        Session session = event.getSession();
        ServerActionRequest request = new ServerActionRequest(context);
        request.run();

        String resourceKey = request.isSuccessful() ? strings[10] : strings[11];
        new MessageEvent(session, new StringResource(context,resourceKey).toString()).send();
        event.setHandled();
    }

    /**
     * Starts the domain named by the event's target; sends strings[18] on success and strings[17]
     * on failure.
     */
    public void handle(DomainActionEvent event) {
        Session session = event.getSession();
        StartDomainTask request = new StartDomainTask(context, event.getTarget());
        request.run();

        String resourceKey = request.isSuccessful() ? strings[18] : strings[17];
        new MessageEvent(session, new StringResource(context,resourceKey).toString()).send();
        event.setHandled();
    }

    /**
     * Runs the domain operation for the event's target; sends strings[3] on success and strings[4]
     * on failure.
     */
    public void handle(DomainOperationEvent event) {
        boolean check = NoticeEvent.flag;

        Session session = event.getSession();
        DomainOperationRequest request = new DomainOperationRequest(context, event.getTarget());
        request.run();

        String resourceKey = request.isSuccessful() ? strings[3] : strings[4];
        new MessageEvent(session, new StringResource(context, resourceKey).toString()).send();
        event.setHandled();

        if (AbstractEvent.counter != 0) {
            NoticeEvent.flag = !check;
        }
    }

    /**
     * Binds all thirteen session-level event types this class handles. A type left out here would
     * never reach its handler.
     */
    private void bindEvents(Session session) {
        session.bind(RequestContext2.class, this);
        session.bind(IncomingEvent.class, this);
        session.bind(InboundMessageEvent.class, this);
        session.bind(NoticeEvent.class, this);
        session.bind(InfoEvent.class, this);
        session.bind(DomainListEvent.class, this);
        session.bind(StatisticsEvent.class, this);
        session.bind(HelpEvent.class, this);
        session.bind(QuitEvent.class, this);
        session.bind(ServiceStatusEvent.class, this);
        session.bind(ServerActionEvent.class, this);
        session.bind(DomainActionEvent.class, this);
        session.bind(DomainOperationEvent.class, this);
    }

    /**
     * Each session gets its own fresh ConsoleTerminal, stored under attributeKey.
     */
    private void attachState(Session session) {
        ConsoleTerminal state = new ConsoleTerminal();
        session.setAttribute(attributeKey, state);
    }

    private void registerHandlers(Session session) {
        boolean check = NoticeEvent.flag;
        for (int i = 0; i < handlers.length; i++) {
            Command handler = handlers[i];
            // Names are upper-cased before they are stored, so a lookup has to use the upper-cased
            // name. Two commands with the same name would overwrite each other.
            session.setAttribute(handler.getName().toUpperCase(), handler);

            if (check) {
                break;
            }
        }
    }

    /**
     * Only a one-character input gets an extra XOR before decode; empty and longer inputs pass
     * through unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 65;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] ^= key;
        }
        // The array passed in is changed in place; interning makes equal results share one
        // instance.
        return new String(chars).intern();
    }
}
