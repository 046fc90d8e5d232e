package com.elrorio.inet.mft.management.client.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
     * The console client first sets the SSL parameters going; their default algorithm and provider
     * are hidden strings, which the parameters refuse, so the start stops there, before the manager
     * client reads its configuration file and before the console reads a command.
     */
    @Test
    void startStopsWhereItsSslParametersAreMade() throws Exception {
        Constructor<ConsoleClientApplication> constructor = ConsoleClientApplication.class.getDeclaredConstructor();
        constructor.setAccessible(true);

        InvocationTargetException error = assertThrows(InvocationTargetException.class, constructor::newInstance);

        assertInstanceOf(LinkageError.class, error.getCause());
        StringWriter trace = new StringWriter();
        error.getCause().printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString().contains("SSLParameters.<init>"), trace.toString());
        assertFalse(trace.toString().contains("ManagerBootstrap"), trace.toString());
    }
}
