/*
 * Menu action, bound to Ctrl+Alt+C, that clears and reloads the management window's domain list.
 * Each run starts a QuitTask, posts a loading status, clears the domains and tries to connect; if
 * connect returns false it shows an error and ends the JVM. Otherwise it loads the client
 * configuration cache and keystore settings, fetches the domains, sorts them and adds them in that
 * order, then posts a success status. Any throwable from those loading steps is fired as an
 * ErrorEvent, and another QuitTask is started.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

final class RefreshDomainsAction extends ContextAction {

    /**
     * Window whose domain list is cleared and refilled on every run.
     */
    private final ManagementWindow controller;
    /**
     * Each constant goes through both toCharBuffer overloads: the String one runs first, then its
     * char array result picks the char array overload.
     */
    private static final String name = toCharBuffer(toCharBuffer(""));
    private static final String description = toCharBuffer(toCharBuffer(""));
    private static final String exitMessage = toCharBuffer(toCharBuffer(""));
    private static final String tooltip = toCharBuffer(toCharBuffer(""));
    private static final String successMessage = toCharBuffer(toCharBuffer(""));
    private static final String loadingMessage = toCharBuffer(toCharBuffer(""));
    private static final String errorTitle = toCharBuffer(toCharBuffer(""));

    public RefreshDomainsAction(ManagementWindow controller) {
        super(controller.getEventContext(), name, description);
        // The two modifier masks are ORed, so both Ctrl and Alt must be held with C.
        setAccelerator(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent evt) {
        new QuitTask(context).startQuit();
        new StatusEvent(context, new StringResource(context, loadingMessage).toString()).fire();
        // Domains are cleared before connecting, so a failed connection leaves the list empty.
        controller.clearDomains();
        if (!new ConnectionTask2(context).connect()) {
            // exitApplication ends the JVM, so the try block runs only after a successful connect.
            exitApplication();
        }
        try {
            ClientConfigurationCache.getInstance(context);
            KeystoreSettings.load(context);
            DomainDescriptor[] domains = new DomainListTask(context).load().getDomains();
            // Arrays.sort uses natural ordering, so the descriptors must be mutually Comparable;
            // otherwise the ClassCastException is caught below. Domains are added in the sorted
            // order.
            Arrays.sort(domains);
            for (int i = 0; i < domains.length; i++) {
                controller.addDomain(domains[i]);
            }
            new StatusEvent(context, new StringResource(context, successMessage).toString()).fire();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            new QuitTask(context).startQuit();
        }
    }

    private void exitApplication() {
        new Notification(context, errorTitle, exitMessage).show();
        // Status 0 ends the process immediately after the notification's show call returns.
        System.exit(0);
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x6a; other lengths are returned
     * unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0x6a;
        return cs;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String toCharBuffer(char[] ss) {
        // The key is chosen by position modulo 5, so the sixth character reuses the key of the
        // first.
        for (int xi = 0, xl = ss.length; xi < xl; xi++) {
            int key;
            switch (xi % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 106;
                    break;
            }
            ss[xi] ^= key;
        }
        return new String(ss).intern();
    }
}
