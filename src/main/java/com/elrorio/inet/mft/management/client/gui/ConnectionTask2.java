/*
 * Runs the manager connection as a long task, asking for host, port and password when no valid
 * password is stored. It asks again after each failed connect that the user agrees to retry.
 * execute drives the flow. editConfiguration loads the stored ManagerConfiguration, edits it in a
 * NamePasswordPanel dialog and writes it back. connect starts the task and reports whether it
 * ended without an error. Cancelling setup, declining a retry or cancelling an edit ends the task
 * with an exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfigurationStore;
import com.elrorio.inet.mft.management.client.ClientConfigurationWriter;
import com.elrorio.inet.mft.management.client.ConnectRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import javax.swing.JOptionPane;

/**
 * Connects to the manager, asking for the connection settings when they are missing
 * or when the connection fails and the user chooses to retry.
 */
final class ConnectionTask2 extends LongTask {

    /**
     * Resource key looked up through StringResource to build the task title passed to LongTask.
     */
    private static final String titleKey = decodeString(toXorChars(""));

    /**
     * confirmTitle and retryMessage go directly to Confirmation. editTitle and setupTitle are
     * resource keys chosen in editConfiguration.
     */
    private static final String confirmTitle  = decodeString(toXorChars(""));
    private static final String retryMessage  = decodeString(toXorChars(""));
    private static final String editTitle     = decodeString(toXorChars(""));
    private static final String setupTitle    = decodeString(toXorChars(""));

    private final EventContext eventContext;

    public ConnectionTask2(EventContext eventContext) {
        super(new StringResource(eventContext, titleKey).toString(), true);
        this.eventContext = eventContext;
    }

    /**
     * Success means the inherited error field is still null once start returns.
     */
    public boolean connect() {
        start();
        return error == null;
    }

    @Override
    protected void execute() throws Exception {
        // A stored password that is not a valid string forces the setup dialog first. Cancelling
        // that dialog aborts with a plain Exception before any connect attempt.
        if (isPasswordMissing() && !editConfiguration(true))
            throw new Exception();

        // Retries with no limit while the user keeps confirming and saving new settings. Any other
        // outcome rethrows the last HandleException.
        for(;;) {
            try {
                new ConnectRequest(eventContext).raise();
                break;
            } catch (HandleException e) {
                if (confirmRetry() && editConfiguration(false))
                    continue;
                else
                    throw e;
            }
        }
    }

    private boolean isPasswordMissing() {
        return !StringTools.isValidString(new ClientConfigurationStore(eventContext).load().getManagerConfiguration().getPassword());
    }

    private boolean confirmRetry() {
        return new Confirmation(eventContext, confirmTitle, retryMessage, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE).show();
    }

    /**
     * setup picks the title key and is passed on to the panel. Returns false on cancel with
     * nothing written, or true after the host, port and password are saved. Each call reloads the
     * store, so values saved on an earlier retry become the starting values.
     */
    private boolean editConfiguration(boolean setup) {
        ClientConfigurationStore professionalClientConfiguration = new ClientConfigurationStore(eventContext).load();
        ManagerConfiguration configuration = professionalClientConfiguration.getManagerConfiguration();

        NamePasswordPanel panel = new NamePasswordPanel(eventContext,
                configuration.getHost(),
                configuration.getPort(),
                configuration.getPassword(),
                setup);

        String title = new StringResource(eventContext, setup ? setupTitle : editTitle).toString();
        // showDialog returns the canceled flag, so true here means the user backed out.
        if (showDialog(new StandardDialog(null, title, panel, eventContext)))
            return false;

        // The panel's name field becomes the host.
        configuration.setHost(panel.getName());
        configuration.setPort(panel.getPort());
        configuration.setPassword(panel.getPassword());

        // The loaded client settings are written back unchanged together with the edited manager
        // configuration.
        new ClientConfigurationWriter(eventContext, configuration, professionalClientConfiguration.getClientSettings()).write();
        return true;
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
    /**
     * Only a one-character input is XORed here, with the value decodeString uses for every fifth
     * position.
     */
    private static char[] toXorChars(String chars) {
        char xorable[] = chars.toCharArray();
        if (xorable.length == 1) {
            xorable[0] ^= 0x63;
        }
        return xorable;
    }

    /**
     * XORs each char in place with one of five values picked by index modulo 5, so index 6 uses
     * the second value. The result is interned.
     */
    private static String decodeString(char[] xorChars) {
        int len = xorChars.length;
        for (int i = 0; len > i; i++) {
            int xorCh = 0;
            switch (i % 5) {
                case 0:
                    xorCh = 'm';
                    break;
                case 1:
                    xorCh = 'a';
                    break;
                case 2:
                    xorCh = '3';
                    break;
                case 3:
                    xorCh = 'Y';
                    break;
                default:
                    xorCh = 'c';
            }
            xorChars[i] ^= xorCh;
        }
        return new String(xorChars).intern();
    }
}
