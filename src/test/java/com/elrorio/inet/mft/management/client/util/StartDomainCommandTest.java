package com.elrorio.inet.mft.management.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.cli.AbstractOption;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StartDomainCommandTest {

    /**
     * The tool's command line options are made from hidden names, and an option refuses an empty
     * name: the tool's class cannot load, so it stops before it asks for the domain and the client
     * configuration file.
     */
    @Test
    void stopsWhereItsOptionsAreMade() {
        byte[] answers = "domain\nmanager.cfg\n".getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream typed = new ByteArrayInputStream(answers);
        InputStream in = System.in;
        System.setIn(typed);
        try {
            ExceptionInInitializerError error =
                    assertThrows(ExceptionInInitializerError.class, () -> StartDomainCommand.main(new String[0]));
            assertInstanceOf(IllegalArgumentException.class, error.getCause());
            assertTrue(Arrays.stream(error.getCause().getStackTrace())
                    .anyMatch(frame -> frame.getClassName().equals(AbstractOption.class.getName())));
        } finally {
            System.setIn(in);
        }
        assertEquals(answers.length, typed.available());
    }
}
