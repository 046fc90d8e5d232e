/*
 * Starts the service selected in a DomainAuthenticationPanel. It first checks that the
 * configuration cache supports the descriptor's class and that the domain's ServiceStartupGuard
 * reports started. It then runs ServiceStartTask2 for the domain and descriptor. Afterwards the
 * panel saves its selection and the guard's launchIfConfirmed runs last. Any Throwable from these
 * steps is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

/**
 * Action handler for the selected service of a domain.
 */
class RemoveServiceAction extends ContextAction {
    /**
     * Indexes 2 and 3 go to the ContextAction constructor. Indexes 0 and 1 are the title and
     * message of the unsupported-service notification.
     */
    private static final String[] labels = {descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer(""))};
    private final DomainAuthenticationPanel serviceSelection;

    /**
     * Creates new action instance.
     */
    public RemoveServiceAction(EventContext context, DomainAuthenticationPanel serviceSelection) {
        super(context, labels[2], labels[3]);
        Assert.notNull(serviceSelection);
        this.serviceSelection = serviceSelection;
    }

    /**
     * Performs the action.
     *
     * @param e event to handle.
     */
    public void actionPerformed(ActionEvent e) {
        // The steps run in a fixed order, and each early return exits without starting the
        // service.
        try {
            if (!checkSupported())
                return;

            // The guard is kept because it is used again after the task.
            ServiceStartupGuard bg = new ServiceStartupGuard(context, serviceSelection.getDomainName());
            if (!bg.isStarted())
                return;

            ServiceDescriptor descriptor = serviceSelection.getSelectedDescriptor();
            if (descriptor == null)
                return;

            ServiceStartTask2 task = new ServiceStartTask2(context, serviceSelection.getDomainName(), descriptor);
            // If runAndCheck throws, the selection is not saved, launchIfConfirmed is skipped and
            // the throwable reaches the catch below.
            task.runAndCheck();
            serviceSelection.saveSelection();
            bg.launchIfConfirmed();
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    /**
     * Checks the runtime class of the selected descriptor, so each descriptor subtype is looked up
     * separately in the cache. It declares Throwable so that cache failures reach the caller's
     * catch.
     */
    private boolean checkSupported() throws Throwable {
        ClientConfigurationCache cache =
                ClientConfigurationCache.getInstance(context);

        ServiceDescriptor descriptor =
                serviceSelection.getSelectedDescriptor();

        if (!cache.hasServiceClass(descriptor.getClass())) {
            showUnsupported(descriptor.toString(), cache.getLicenseInfo().getName());
            return false;
        }

        return true;
    }

    private void showUnsupported(String type, String label) {
        // Both values go in one Object array: the descriptor text first, then the license name.
        new Notification(context, labels[0], labels[1]).show(new Object[]{type, label});
    }

    /**
     * Only a one-character input is XORed here, with the value descramble applies at every fifth
     * position.
     */
    private static char[] toCharBuffer(String base) {
        char[] buf = base.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x13;
        }
        return buf;
    }

    /**
     * XORs each char in place with one of five values chosen by index modulo 5; for example, index
     * 5 wraps to the first value. The result is interned.
     */
    private static String descramble(char[] buf) {
        int bound = buf.length;
        for (int i = 0; bound > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = '6';
                    break;
                case 1:
                    xor = 'Z';
                    break;
                case 2:
                    xor = '6';
                    break;
                case 3:
                    xor = '}';
                    break;
                default:
                    xor = 0x13;
            }
            buf[i] ^= xor;
        }
        return new String(buf).intern();
    }
}
