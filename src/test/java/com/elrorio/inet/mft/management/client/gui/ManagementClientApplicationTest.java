package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ManagementClientApplicationTest {

    /**
     * The Swing client sets the manager client, the panels and the error notifier going and fires the
     * init request. The manager client then reads its configuration file, whose cipher is made from
     * hidden strings, so the file class cannot load: the start stops there, before the management
     * window opens.
     */
    @Test
    void startStopsWhereTheConfigurationFileIsRead() {
        LinkageError error = assertThrows(LinkageError.class, ManagementClientApplication::new);

        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString().contains("ManagerConfigurationFile"), trace.toString());
        assertTrue(Arrays.stream(Frame.getFrames()).noneMatch(frame -> frame instanceof ManagementWindow));
    }
}
