package com.elrorio.inet.ftp4;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ConnectionAcceptorTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.task.MultiThreadedExecutor;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The FTP service as the server would join it: an acceptor gives each connection a session in the
 * service's context, the command handler binds itself there and answers the peer.
 */
class FtpServerTest {

    @Test
    void serverTakesTheConnectionAndStopsAtItsHiddenAttributeNames() throws Exception {
        SessionConfig config = new SessionConfig();
        config.setLocales(new Locale[] {Locale.ENGLISH});
        config.setTimeout(5000);
        CommonEventContext service = new CommonEventContext("ftp", null);
        service.bind(BindEvent.class, new FtpCommandHandler(config));
        PassiveSocketConnector connector = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        connector.open();
        ConnectionAcceptorTask acceptor = new ConnectionAcceptorTask(connector, service, new MultiThreadedExecutor(true));
        Thread thread = new Thread(acceptor);
        thread.setDaemon(true);
        thread.start();
        try {
            FTPClient client = new FTPClient();
            client.setConnectTimeout(5000);
            client.setDefaultTimeout(5000);
            // The session's attribute names are hidden strings, all empty, so each value the
            // handlers store replaces the one before: the transfer limits replace the language the
            // greeting's text is looked up in, and the server closes the connection before it.
            IOException stop = assertThrows(IOException.class, () -> client.connect("127.0.0.1", connector.getPort()));
            assertFalse(client.isConnected() && client.getReplyCode() == 220, String.valueOf(stop));
        } finally {
            acceptor.cancel();
            thread.join(5000);
        }
        assertFalse(thread.isAlive());
    }
}
