package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.SessionEventListener;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.client.ConnectRequest;
import com.elrorio.inet.mft.management.client.ConnectionListener;
import com.elrorio.inet.mft.management.client.UploadLimitListener;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import java.awt.Window;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Stands in for the management client's connection to the server: the client's context, whose
 * session keeps each message the client sends and answers it (with an OK where the test gives
 * no other answer), and keeps the errors the client reports. Message boxes the client shows are answered yes.
 */
final class StandInConnection {

    final CommonEventContext context = new CommonEventContext("client", null);
    final Session session = new ContextHandle(context, new SocketConnection(new Socket()), false);
    final List<PendingMessage> sent = new CopyOnWriteArrayList<>();
    final List<Throwable> errors = new CopyOnWriteArrayList<>();
    /** The answers to the messages of a class, where they are not an OK. */
    final Map<Class<?>, Function<PendingMessage, PendingMessage>> answers = new ConcurrentHashMap<>();

    StandInConnection() {
        context.bind(ConnectRequest.class, (UploadLimitListener) request -> request.setSession(session));
        context.bind(ClientContextHolder.class, (ConnectionListener) holder -> holder.setSession(session));
        context.bind(ErrorEvent.class, (ErrorEvent.Handler) event -> errors.add(event.getError()));
        session.bind(IncomingEvent.class, (SessionEventHandler) event -> {
            sent.add(event.getMessage());
            event.setHandled();
        });
        session.bind(GetIdRequest.class, (GetIdRequest.Handler) request -> request.setId(sent.size() + 1));
        session.bind(InboundMessageEvent.class, (SessionEventListener) event -> {
            PendingMessage request = sent.get(sent.size() - 1);
            event.setMessage(answers.getOrDefault(request.getClass(), m -> new OkMsg(session, m.getId())).apply(request));
        });
        Thread answerer = new Thread(() -> {
            Set<Window> seen = new HashSet<>();
            while (true) {
                try {
                    Thread.sleep(200);
                    SwingUtilities.invokeAndWait(() -> answerYes(seen));
                } catch (Exception e) {
                    return;
                }
            }
        });
        answerer.setDaemon(true);
        answerer.start();
    }

    /** @return the messages of the class the client sent */
    <T> List<T> sent(Class<T> type) {
        return sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Waits for the errors the client reports in the Swing event thread. */
    List<Throwable> errors() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return errors;
    }

    /** Answers the message boxes that were already showing a moment ago (a box resets its answer once shown). */
    private static void answerYes(Set<Window> seen) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()
                    && ((JDialog) window).getContentPane().getComponentCount() > 0
                    && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane
                    && !seen.add(window)) {
                ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
            }
        }
    }
}
