/*
 * Applies the service descriptors edited in a DomainLimitsPanel to that panel's domain.
 * actionPerformed first checks every descriptor's class against the client configuration cache. It
 * then requires a ServiceStartupGuard to report the service as started. Next it executes a
 * ServiceTask with the descriptors, refreshes the panel's descriptors and lets the guard launch if
 * the launch is confirmed. Any Throwable on this path becomes an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyServicesAction extends ContextAction {

    private final DomainLimitsPanel provider;

    /**
     * Indexes 0 and 1 go to the superclass as name and description. Indexes 2 and 3 are the title
     * and message of the validation notification.
     */
    private static final String [] labels = new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) };

    public ApplyServicesAction(EventContext context, DomainLimitsPanel provider) {
        super(context, labels[0], labels[1]);
        Assert.notNull(provider);
        this.provider = provider;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // After a failed check the notification has already been shown, so the action just
            // stops.
            if (!validateDescriptors()) {
                return;
            }

            ServiceStartupGuard guard = new ServiceStartupGuard(context, provider.getDomain());
            // Nothing is applied unless the guard reports the service as started.
            if (!guard.isStarted()) {
                return;
            }

            ServiceDescriptor [] descriptors = provider.getServiceDescriptors();
            // A null descriptor array skips the task, the refresh and the launch.
            if (descriptors != null) {
                new ServiceTask(context, provider.getDomain(), descriptors).execute();

                // The refresh runs only after the task has executed, so the panel reflects what
                // was applied.
                provider.updateDescriptors();

                guard.launchIfConfirmed();
            }
        }
        catch (Throwable t) {
            // The second argument is true for every failure here, including failures in validation
            // and in the guard.
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Returns false at the first descriptor whose class the cache does not hold. It reports that
     * descriptor's text together with the license name. Later descriptors are not checked.
     */
    private boolean validateDescriptors() throws Throwable {
        ClientConfigurationCache cache = ClientConfigurationCache.getInstance(context);
        ServiceDescriptor [] descriptors = provider.getServiceDescriptors();
        for (ServiceDescriptor descriptor : descriptors) {
            if (!cache.hasServiceClass(descriptor.getClass())) {
                String msg = cache.getLicenseInfo().getName();
                showValidationError(descriptor.toString(), msg);
                return false;
            }
        }

        return true;
    }

    private void showValidationError(String name, String msg) {
        Notification notification = new Notification(context, labels[2], labels[3], 0);
        notification.show(new Object [] { name, msg });
    }

    // Turns the string into chars, flipping the only char of a one-char string.
    private static char[] encodeChars(String s) {
        // Only a one-char array is changed, by XOR with 10. Other input comes back unchanged.
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 10;
        }
        return array;
    }

    // Reverses the XOR masking of string constants.
    private static String decodeString(final char[] charArray) {
        // Changes the array in place, XORing each char with the value for its index modulo 5. For
        // example, index 4 uses 0xa.
        for (int i = 0, len = charArray.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= 0x10;
                    break;
                case 1:
                    charArray[i] ^= 0x72;
                    break;
                case 2:
                    charArray[i] ^= 0x58;
                    break;
                case 3:
                    charArray[i] ^= 0x66;
                    break;
                default:
                    charArray[i] ^= 0xa;
                    break;
            }
        }

        return new String(charArray).intern();
    }

}
