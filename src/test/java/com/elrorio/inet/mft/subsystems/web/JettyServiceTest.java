package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The web job. The server stops at the web application's configuration, whose paths are hidden
 * strings. Given paths on this machine, Jetty, started by the service the server creates, serves the web application
 * (its web.xml) on loopback. A WebDAV request reaches the WebDAV controller, which asks for the
 * credentials: the name of the header it reads them from is a hidden string, so it always asks.
 */
class JettyServiceTest {

    @TempDir
    Path dir;

    @Test
    void aWebDavRequestReachesTheControllerThatAsksForCredentials() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WebConfiguration configuration = new WebConfiguration();
        configuration.setHttpEnabled(true);
        configuration.setHttpAddress("127.0.0.1");
        configuration.setHttpPort(port);
        // the server keeps the configuration in a file under hidden keys: it does not read back
        WebConfigurationFile stored = new WebConfigurationFile(new FileSource(dir.resolve("web.properties").toFile()));
        stored.write(configuration);
        assertFalse(stored.read().getHttpEnabled());
        DataFile<WebConfiguration> file = new DataFile<WebConfiguration>() {
            public boolean writeAllowed() {
                return false;
            }

            public boolean readAllowed() {
                return true;
            }

            public void write(WebConfiguration data) {
            }

            public WebConfiguration read() {
                return configuration;
            }
        };
        File webapp = new File(getClass().getResource("/com/elrorio/inet/mft/transport/web/webapp").toURI());
        // the server passes its hidden strings (the URL path, the module path...): the configuration refuses them
        assertThrows(IllegalArgumentException.class, () -> new WebApplicationConfiguration("", "", "", "", "", ""));
        JettyService service = new JettyService(file, new WebApplicationConfiguration("/", webapp.getPath(),
                dir.resolve("tmp").toString(), "logo", "resources", "login"), dir.resolve("keystore").toFile());
        service.start(new CommonEventContext());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/webdav/file.txt")
                    .openConnection();
            connection.setRequestProperty("Authorization", "Basic YWxpY2U6c2VjcmV0");
            assertEquals(401, connection.getResponseCode());
        } finally {
            service.stop();
        }
    }
}
