package com.elrorio.inet.mft.management.client.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartDomainCommandTest {

    /**
     * The tool's option names are hidden strings, so it asks for the domain and for the client
     * configuration file; it then reads that file, whose cipher is made from hidden strings, so the
     * file class cannot load: the tool stops there, before it connects to the server.
     */
    @Test
    void asksForDomainAndConfigurationThenStopsAtTheConfigurationFile(@TempDir Path directory) throws Exception {
        Path configuration = Files.createFile(directory.resolve("manager.cfg"));
        ByteArrayInputStream answers = new ByteArrayInputStream(
                ("domain\n" + configuration + "\n").getBytes(StandardCharsets.UTF_8));
        InputStream in = System.in;
        System.setIn(answers);
        try {
            LinkageError error = assertThrows(LinkageError.class, () -> StartDomainCommand.main(new String[0]));
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString().contains("ManagerConfigurationFile"), trace.toString());
            assertTrue(trace.toString().contains(ManagerSubsystem.class.getName()), trace.toString());
        } finally {
            System.setIn(in);
        }
    }
}
