/*
 * Lets the user pick a resource in an import dialog and adds it to the table model only after a
 * server-side resource task succeeds. actionPerformed loops. Each pass shows the dialog and
 * handles a name already in the table. It then checks that the configuration cache lists the
 * resource service class and runs a blocking ResourceTask. A failed check or task reports the
 * problem and reopens the dialog, so the loop ends only on cancel, a null descriptor or a
 * successful add.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

/**
 * Action handler for resource addition.
 */
final class AddResourceAction extends ContextAction {
    /**
     * Indexes 0 and 1 go to the ContextAction constructor. Indexes 5 and 4 are the duplicate-name
     * notification, and 3 and 2 are the unsupported-service notification.
     */
    private static final String[] labels = {descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer(""))};
    private final ResourceTableModel handler;
    private final String resourceName;

    /**
     * Creates new action instance.
     *
     * @param context      event bus context.
     * @param handler      event handler which should process resource actions.
     * @param resourceName resource service name.
     */
    public AddResourceAction(EventContext context, String resourceName, ResourceTableModel handler) {
        super(context, labels[0], labels[1]);

        Assert.notNull(resourceName);
        this.resourceName = resourceName;

        Assert.notNull(handler);
        this.handler = handler;
    }

    /**
     * Processes the action.
     *
     * @param e action event.
     */
    public void actionPerformed(ActionEvent e) {
        // Read once per click from the static event count. When it is zero, a duplicate name sends
        // the user back to the dialog. Otherwise the warning is shown and the add still goes
        // ahead.
        final boolean skipOnDuplicate = ItemListEvent.eventCount == 0;
        ImportDialog importDialog = new ImportDialog(context);
        // runChooser returns true on cancel, so the same dialog keeps reopening until the user
        // cancels or a branch below returns.
        while (!runChooser(importDialog)) {
            ResourceDescriptor descriptor = importDialog.getResourceDescriptor();
            if (descriptor == null)
                return;

            if (handler.containsName(descriptor)) {
                new Notification(context, labels[5], labels[4], 0).show(descriptor);
                if (skipOnDuplicate)
                    continue;
            }

            // The && short-circuits, so the resource task never starts when the service check
            // fails. On either failure the loop shows the dialog again.
            if (checkResourceService() && addResource(descriptor)) {
                // The table is updated only after the add task returned without throwing.
                handler.addDescriptor(descriptor);
                return;
            }
        }
    }

    /**
     * Shows and then disposes the dialog, and returns its canceled flag, which the caller treats
     * as the signal to stop.
     */
    private boolean runChooser(ImportDialog importDialog) {
        importDialog.setVisible(true);
        importDialog.dispose();
        return importDialog.isCanceled();
    }

    /**
     * Runs the task and waits for it. Any Throwable is fired as an error event and reported as
     * false instead of being propagated.
     */
    private boolean addResource(ResourceDescriptor descriptor) {
        try {
            new ResourceTask(context, resourceName, descriptor).runAndWait();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the cached client configuration lists the resource service class.
     * Otherwise it notifies the user, passing the license name as the message argument, and
     * returns false. Errors reading the cache are fired and also give false.
     */
    private boolean checkResourceService() {
        try {
            ClientConfigurationCache cache = ClientConfigurationCache.getInstance(context);
            if (cache.hasServiceClass(ResourceServiceDescriptor.class))
                return true;

            new Notification(context, labels[3], labels[2], 0).show(cache.getLicenseInfo().getName());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
        return false;
    }

    /**
     * Converts the literal to a char array. Only a one-character array is XORed first, with the
     * same value descramble applies at every fifth position.
     */
    private static char[] toCharBuffer(String base) {
        char[] buf = base.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x2c;
        }
        return buf;
    }

    /**
     * Works in place, XORing each char with one of five values chosen by index modulo 5; for
     * example, index 7 uses the third value. The result is interned.
     */
    private static String descramble(char[] buf) {
        int bound = buf.length;
        for (int i = 0; bound > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = 'R';
                    break;
                case 1:
                    xor = 0x10;
                    break;
                case 2:
                    xor = 0x13;
                    break;
                case 3:
                    xor = 'F';
                    break;
                default:
                    xor = 0x2c;
            }
            buf[i] ^= xor;
        }
        return new String(buf).intern();
    }
}
