package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.SessionEventListener;
import com.elrorio.inet.mft.management.client.ClientConfigurationStore;
import com.elrorio.inet.mft.management.client.ClientConfigurationWriter;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.client.ConnectRequest;
import com.elrorio.inet.mft.management.client.ConnectionListener;
import com.elrorio.inet.mft.management.client.TimeAccessListener;
import com.elrorio.inet.mft.management.client.TriggerListener;
import com.elrorio.inet.mft.management.client.UploadLimitListener;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the manager client (whose SSL context and configuration file are made from hidden strings):
 * it holds the client's settings and hands the window a session over a loopback connection whose messages it
 * keeps instead of writing them (their bodies' character sets and element names are hidden too), answering
 * each with an OK.
 */
final class StandInServer implements UploadLimitListener, ConnectionListener, TriggerListener, TimeAccessListener,
        SessionEventHandler, SessionEventListener, GetIdRequest.Handler {

    final List<ManagerMsg> sent = new CopyOnWriteArrayList<ManagerMsg>();
    ManagerConfiguration configuration = new ManagerConfiguration("127.0.0.1", 10880, "secret", 0L, false);
    private final Session session;
    private ManagerMsg reply;
    private long lastId;

    StandInServer(EventContext application) throws IOException {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket socket = new Socket(listener.getInetAddress(), listener.getLocalPort());
            listener.accept();
            session = new ContextHandle(application, new SocketConnection(socket), true);
        }
        session.bind(IncomingEvent.class, this);
        session.bind(InboundMessageEvent.class, this);
        session.bind(GetIdRequest.class, this);
        application.bind(ConnectRequest.class, this);
        application.bind(ClientContextHolder.class, this);
        application.bind(ClientConfigurationStore.class, this);
        application.bind(ClientConfigurationWriter.class, this);
    }

    public void connect(ConnectRequest request) {
        request.setSession(session);
    }

    public void sendConnectionStatus(ClientContextHolder holder) {
        holder.setSession(session);
    }

    public void provideConfiguration(ClientConfigurationStore access) {
        access.setConfiguration(configuration, false);
    }

    public void applyConfiguration(ClientConfigurationWriter request) {
        configuration = request.getConfiguration();
        request.setHandled();
    }

    public synchronized void handle(GetIdRequest request) {
        request.setId(++lastId);
    }

    public void handle(IncomingEvent event) {
        ManagerMsg message = (ManagerMsg) event.getMessage();
        sent.add(message);
        reply = new OkMsg(session, message.getId());
        event.setHandled();
    }

    public void handle(InboundMessageEvent event) {
        event.setMessage(reply);
    }
}
