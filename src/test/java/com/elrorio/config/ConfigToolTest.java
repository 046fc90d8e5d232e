package com.elrorio.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/**
 * A transfer script parsed and run by ConfigTool, statement by statement through its ScriptRunner.
 */
class ConfigToolTest {

    /**
     * Lines may end in a lone CR, the last one too. The statements run in turn (set, sleep) up to
     * connect: the protocol is chosen by hidden names, so connect always makes the SFTP client,
     * whose licence check (in force) refuses it.
     */
    @Test
    void scriptWithCarriageReturnsRunsUpToTheClientsLicenceCheck() {
        ConfigTool tool = new ConfigTool();
        tool.printTo(new PrintStream(new ByteArrayOutputStream(), true));
        byte[] script = "set target reports\rsleep 0\rconnect\rlist\r".getBytes(StandardCharsets.UTF_8);

        ConfigException refused = assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> assertThrows(ConfigException.class, () -> tool.parse(script)));

        assertEquals(RuntimeException.class, refused.getCause().getClass());
        assertEquals("com.elrorio.inet.client.RemoteFileClient", refused.getCause().getStackTrace()[0].getClassName());
    }
}
