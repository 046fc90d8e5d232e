package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.event.AbstractRequest;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ManagementClientApplicationTest {

    /**
     * The Swing client sets the manager client, the panel factories and the error notifier going and
     * fires the init request; its handler then installs the look and feel by a class name that is a
     * hidden string, so the start stops there, before the management window opens.
     */
    @Test
    void startStopsWhereTheLookAndFeelIsInstalled() {
        AbstractRequest.RequestException error =
                assertThrows(AbstractRequest.RequestException.class, ManagementClientApplication::new);

        assertInstanceOf(RuntimeException.class, error.getCause());
        assertTrue(Arrays.stream(Frame.getFrames()).noneMatch(frame -> frame instanceof ManagementWindow));
    }
}
