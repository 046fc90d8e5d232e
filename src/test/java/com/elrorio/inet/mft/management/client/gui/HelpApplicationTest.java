package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class HelpApplicationTest {

    /**
     * The help program installs the look and feel by its class name before it opens the help set;
     * the name is a hidden string, so it stops there and prints why.
     */
    @Test
    void stopsWhereTheLookAndFeelIsInstalled() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            HelpApplication.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains(ClassNotFoundException.class.getName()), printed.toString());
    }
}
