/*
 * A context action that saves IP access rules for a domain. It first checks that the cached client
 * configuration includes the IP access service class and warns with the license name if it does
 * not. It then runs an IpAccessRuleTask with the rules and name from its BuildInfo source and
 * reloads the source. Any throwable is fired as an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class SaveIpRulesAction extends ContextAction {

    private static final String[] labels;

    /**
     * Supplies the domain name and rules, and is reloaded after a successful save.
     */
    private final BuildInfo source;

    public SaveIpRulesAction(EventContext context, BuildInfo source) {
        super(context, labels[1], labels[0]);
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Without the licensed service class, nothing is sent.
            if (!isServiceAvailable()) return;
            IPAccessRule[] rules = source.getRules();
            new IpAccessRuleTask(context, source.getName(), rules).runTask();
            // Runs only if the task returned without throwing.
            source.reload();
        }
        catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    /**
     * The cache must list IPAccessServiceDescriptor among its service classes; otherwise a warning
     * names the license and false is returned.
     */
    private boolean isServiceAvailable() throws Throwable {
        ClientConfigurationCache cache =
            ClientConfigurationCache.getInstance(context);
        if (!cache.hasServiceClass(IPAccessServiceDescriptor.class)) {
            showWarning(cache.getLicenseInfo().getName());
            return false;
        }
        return true;
    }

    private void showWarning(String licenseInfo) {
        // labels[3] is the warning title and labels[2] the message, filled with the license name.
        new Notification(context, labels[3], labels[2], 0)
            .show(licenseInfo);
    }


    static {
    	// Slot 1 is the action's name key and slot 0 its description key.
    	labels = new String[4];
		labels[0] = xorDecode(toXorChars(""));
		labels[1] = xorDecode(toXorChars(""));
		labels[2] = xorDecode(toXorChars(""));
		labels[3] = xorDecode(toXorChars(""));
    }
    
    
    /**
     * Only a one-character string gets an extra XOR here.
     */
    private static char[] toXorChars(String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x64;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with a mask chosen by index mod 5, then interns the result.
	 */
	private static String xorDecode(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 0x1B;
					break;
				case 1:
					mask = 0x3D;
					break;
				case 2:
					mask = 0xE;
					break;
				case 3:
					mask = 0x2E;
					break;
				default:
					mask = 0x64;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
