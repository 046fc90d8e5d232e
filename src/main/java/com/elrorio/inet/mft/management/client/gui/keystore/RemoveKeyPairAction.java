/*
 * Removes the selected entry from a KeyPairPanel, but only after three checks pass in order. An
 * AliasValidator must return no message, the alias must not be the key alias of an HTTPS-enabled
 * web configuration, and the user must confirm. A failed validator or HTTPS check stops the action
 * with a notification; a refused confirmation stops it silently. A Throwable raised after
 * validation is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.AliasValidator;
import com.elrorio.inet.mft.management.client.gui.ClientConfigurationCache;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class RemoveKeyPairAction extends ContextAction {

    /**
     * Read by descramble while the constants below initialise, so it must stay declared first.
     */
    private static final int[] masks = new int[] {38, 44, 82, 14, 38};

    private static final String confirmTitle = descramble(toCharBuffer(""));

    private static final String notificationTitle = descramble(toCharBuffer(""));

    private static final String confirmMessage = descramble(toCharBuffer(""));

    private static final String actionName = descramble(toCharBuffer(""));

    private static final String actionDescription = descramble(toCharBuffer(""));

    private static final String notificationMessage = descramble(toCharBuffer(""));

    private static final String httpsMessage = descramble(toCharBuffer(""));

    private final KeyPairPanel keyStorePanel;

    public RemoveKeyPairAction(EventContext context, KeyPairPanel keyStorePanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent event) {
        CertificateItem selected = keyStorePanel.getSelectedEntry();
        // Without a selection there is nothing to remove.
        if (null == selected) return;

        String alias = selected.getAlias();
        // A non-null message from validate() means the alias may not be removed; the alias and the
        // message both go to the notification.
        String message = new AliasValidator(context, alias).validate().getMessage();
        if (null != message) {
            showValidationError(alias, message);
            return;
        }

        try {
            // The configuration is looked up through the client cache for this context on every
            // run.
            WebConfiguration config = ClientConfigurationCache.getInstance(context).getWebConfiguration();
            // Blocks removal of the alias the web configuration uses while HTTPS is on; with HTTPS
            // off the same alias may be removed. equals is called on the selected alias, so a null
            // configured alias simply does not match.
            if (config.getHttpsEnabled() && alias.equals(config.getKeyAlias())) {
                showHttpsAliasError(alias);
                return;
            }
            if (confirmRemoval(alias)) {
                keyStorePanel.removeEntry(selected);
            }
        } catch (Throwable th) {
            // Any Throwable from the lookup, the prompt or the removal is passed on as an
            // ErrorEvent rather than thrown to the caller.
            new ErrorEvent(context, th, true).fire();
        }
    }

    private boolean confirmRemoval(String alias) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(alias);
    }

    private void showValidationError(String alias, String message) {
        // The notification gets two arguments, the alias and the validation message, in that
        // order.
        new Notification(context, notificationTitle, notificationMessage, 0)
                .show(new Object[] {alias, message});
    }

    private void showHttpsAliasError(String alias) {
        new Notification(context, notificationTitle, httpsMessage, 0).show(alias);
    }

    // Decodes an obfuscated string constant.
    private static char[] toCharBuffer(String val) {
        char[] result = val.toCharArray();
        if (result.length != 1) return result;
        result[0] ^= 0x26;
        return result;
    }

    private static String descramble(char[] buffer) {
        for (int i = 0, l = buffer.length; i < l; i++)  {
            // XORs char i with masks[i % 5] and interns the result; index 9 uses masks[4].
            buffer[i] = (char) (buffer[i] ^ masks[i % masks.length]);
        }
        return new String(buffer).intern();
    }
}
