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
     * The console client sets the manager client and the console handler going and fires the init
     * request. The manager client reads its configuration file, whose cipher is made from hidden
     * strings, so the file class cannot load: the start stops there, before the console reads a
     * command.
     */
    @Test
    void startStopsWhereTheConfigurationFileIsRead() throws Exception {
        Constructor<ConsoleClientApplication> constructor = ConsoleClientApplication.class.getDeclaredConstructor();
        constructor.setAccessible(true);

        InvocationTargetException error = assertThrows(InvocationTargetException.class, constructor::newInstance);

        assertInstanceOf(LinkageError.class, error.getCause());
        StringWriter trace = new StringWriter();
        error.getCause().printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString().contains("ManagerConfigurationFile"), trace.toString());
    }
}
