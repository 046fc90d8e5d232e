/*
 * Standalone program that shows a JavaHelp help set and exits when its window is closed. The
 * constructor installs the Alloy look and feel and decorated frames, then builds a HelpBroker from
 * a help set found through this class's class loader. run displays the broker, polls every half
 * second until it is hidden, and then ends the JVM with System.exit(0). main wires these together
 * using the fixed helpSetPath and prints any startup exception after logPrefix.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class HelpApplication {

    private static final String logPrefix = xorDecode(toXorChars(""));

    private final HelpBroker helpBroker;

    public HelpApplication(String helpSetPath) throws Exception {
        initUI();

        helpBroker = createHelpBroker(helpSetPath);
    }

    public void run() {
        helpBroker.setDisplayed(true);

        // The loop keeps the calling thread here until isDisplayed turns false; interrupts are
        // swallowed and do not end the wait.
        while (helpBroker.isDisplayed()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // keep waiting until the help window is closed
            }
        }

        System.exit(0);
    }

    private void initUI() throws Exception {
        // Look-and-feel settings are applied before the help broker is created, because initUI
        // runs first in the constructor.
        AlloyLookAndFeel.setProperty(propertyName, propertyValue);
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);

        UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
    }

    private HelpBroker createHelpBroker(String helpSetPath) throws HelpSetException {
        ClassLoader loader = HelpApplication.class.getClassLoader();
        // The help set is located as a resource through the same class loader that then builds the
        // HelpSet.
        URL url = HelpSet.findHelpSet(loader, helpSetPath);

        HelpSet hs = new HelpSet(loader, url);
        return hs.createHelpBroker();
    }

    public static void main(String[] args)  {
        try {
            new HelpApplication(helpSetPath).run();
        } catch (Exception ignored) {
            System.out.println(logPrefix + ignored);
        }
    }

    public static final String helpSetPath = xorDecode(toXorChars(""));

    private static final String propertyName = new String(new char[]{});
    private static final String propertyValue = new String(new char[]{});

    private static final UIManager.LookAndFeelInfo lookAndFeelInfo = new UIManager.LookAndFeelInfo(
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")));

    private static char[] toXorChars(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 106;
        return clear;
    }

    private static String xorDecode(char[] ciphered) {
        char[] plain = ciphered;
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            plain[i] ^= (char) (0 == i % 5 ? 26 : 1 == i % 5 ? 83 : 2 == i % 5 ? 92 : 3 == i % 5 ? 92 : 106);
        }
        return new String(plain).intern();
    }

}
