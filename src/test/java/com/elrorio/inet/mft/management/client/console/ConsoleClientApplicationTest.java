package com.elrorio.inet.mft.management.client.console;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class ConsoleClientApplicationTest {

    /**
     * The console client first sets the SSL parameters going, then the manager client, which reads
     * its configuration file. Both classes are made from hidden strings (the default SSL parameters,
     * where nothing has set them, and the cipher of the file), so the start stops at the first of
     * them that cannot load, before the console reads a command.
     */
    @Test
    void startStopsWhereItsSslParametersOrConfigurationFileAreMade() throws Exception {
        Constructor<ConsoleClientApplication> constructor = ConsoleClientApplication.class.getDeclaredConstructor();
        constructor.setAccessible(true);

        InvocationTargetException error = assertThrows(InvocationTargetException.class, constructor::newInstance);

        assertInstanceOf(LinkageError.class, error.getCause());
        StringWriter trace = new StringWriter();
        error.getCause().printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString().contains("SSLContextTools") || trace.toString().contains("ManagerConfigurationFile"),
                trace.toString());
    }
}
