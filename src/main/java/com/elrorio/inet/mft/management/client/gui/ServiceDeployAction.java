/*
 * Swing action that deploys the descriptor selected in a DomainServicePanel to its domain. First
 * the client configuration cache must list the descriptor's class; then a ServiceStartupGuard must
 * report the domain as started, and a descriptor must be selected. After that, a permission check
 * event runs, then a ServiceStartTask3, the panel captures the descriptor, a groups-changed event
 * fires and the guard may launch. Permission failures produce a notification, and any other
 * failure fires an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceDeployAction extends ContextAction {

    private final DomainServicePanel selection;

    public ServiceDeployAction(EventContext context, DomainServicePanel selection) {
        super(context, labels[1], labels[0]);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // A false result has already been shown to the user by showNotAllowed, so returning
            // silently is enough.
            if (!checkPermission()) {
                return;
            }

            ServiceStartupGuard guard = new ServiceStartupGuard(context, selection.getDomain());
            // Returns without any notice if the guard does not report the domain as started.
            if (!guard.isStarted()) {
                return;
            }
            ServiceDescriptor descriptor = selection.getCurrentDescriptor();
            if (descriptor == null) {
                return;
            }

            // Must precede the start task so a PermissionException stops the deployment before
            // anything runs on the domain.
            new PermissionCheckEvent(context, descriptor, selection).execute();
            new ServiceStartTask3(context, selection.getDomain(), descriptor).runAndCheck();
            // The descriptor is captured only after the start task reports success, and groups
            // listeners are notified after that.
            selection.captureDescriptor();
            new GroupsChangedEvent(context, selection.getDomain()).fire();
            guard.launchIfConfirmed();
        } catch (PermissionException perm) {
            new Notification(context, labels[5], labels[4], 2).show();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Reads the current descriptor again, separately from actionPerformed, and compares its
     * runtime class against the service classes the cache holds.
     */
    private boolean checkPermission() throws Throwable {
        ClientConfigurationCache cache = ClientConfigurationCache.getInstance(context);
        ServiceDescriptor descriptor = selection.getCurrentDescriptor();
        if (!cache.hasServiceClass(descriptor.getClass())) {
            // The notification is filled with the descriptor's text and the name from the cache's
            // license info.
            showNotAllowed(descriptor.toString(), cache.getLicenseInfo().getName());
            return false;
        }
        return true;
    }

    private void showNotAllowed(String descriptor, String configuration) {
        new Notification(context, labels[3], labels[2]).show(new Object[]{descriptor, configuration});
    }

    private static final String[] labels = {
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
    };

    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 81;
        }
        return chars;
    }

    private static String descramble(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 4 : (i % 5 == 1) ? 34 : (i % 5 == 2) ? 86 : (i % 5 == 3) ? 3 : 81;
        }
        return new String(chars).intern();
    }
}
