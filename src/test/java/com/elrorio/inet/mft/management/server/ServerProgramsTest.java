package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The server as it is run from its main.
 */
class ServerProgramsTest {

    @Test
    void serverStartedFromItsMainStopsAtItsDefaultLicencesHiddenAttributeNames(@TempDir File dir) throws Exception {
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), ServerApplication.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        String output = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        // the class can't initialise: its default licence's attributes have hidden names (an attribute
        // must have a name), so main never runs and nothing is made in the fresh directory
        assertEquals(1, server.exitValue(), output);
        assertTrue(output.contains(ExceptionInInitializerError.class.getName()), output);
        assertTrue(output.contains(LicenseInfo.class.getName()), output);
        assertEquals(0, dir.list().length);
    }
}
