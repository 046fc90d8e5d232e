package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.jetty.webapp.WebAppContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The web application (its web.xml, as the server's Jetty service loads it) deletes the documents converted
 * for a session's document viewer when the session ends. A servlet of the test stands in for the viewer's
 * pages, which keep the session's documents under the listener's key (a hidden, so empty, string).
 */
class DocumentRegistryCleanerTest {

    @TempDir
    Path dir;

    @Test
    void aSessionsConvertedDocumentsAreDeletedWhenItEnds() throws Exception {
        File converted = Files.writeString(dir.resolve("report.html"), "<p>report</p>").toFile();
        Registry registry = new Registry();
        registry.set(new Document("report.doc", converted));
        File webapp = new File(getClass().getResource("/com/elrorio/inet/mft/transport/web/webapp").toURI());
        Server server = new Server();
        SocketConnector connector = new SocketConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext web = new WebAppContext(webapp.getPath(), "/");
        web.setTempDirectory(dir.resolve("tmp").toFile());
        web.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) {
                HttpSession session = request.getSession(true);
                if (session.isNew()) {
                    session.setAttribute("", registry);
                } else {
                    session.invalidate();
                }
            }
        }), "/viewer");
        server.setHandler(web);
        server.start();
        try {
            URL viewer = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/viewer");
            HttpURLConnection first = (HttpURLConnection) viewer.openConnection();
            assertEquals(200, first.getResponseCode());
            String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
            assertTrue(converted.isFile());

            HttpURLConnection last = (HttpURLConnection) viewer.openConnection();
            last.setRequestProperty("Cookie", cookie);
            assertEquals(200, last.getResponseCode());
            assertFalse(converted.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    void aDocumentSetWhileTheRegistryIsClearedIsKept() throws Exception {
        Registry registry = new Registry();
        File gone = Files.writeString(dir.resolve("gone.html"), "gone").toFile();
        registry.set(new Document("gone.doc", gone));
        gone.delete();
        Document kept = new Document("kept.doc", Files.writeString(dir.resolve("kept.html"), "kept").toFile());
        Thread[] setter = new Thread[1];
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (setter[0] != null) return;
                // clear() logs the file it could not delete: another request sets a document meanwhile
                setter[0] = new Thread(() -> registry.set(kept));
                setter[0].start();
                try {
                    setter[0].join(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger("").addHandler(handler);
        try {
            registry.clear();
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        setter[0].join();
        assertSame(kept, registry.get("kept.doc"));
    }
}
