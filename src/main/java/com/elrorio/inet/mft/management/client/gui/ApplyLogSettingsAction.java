/*
 * A context action that applies a domain's service and log settings from a DomainLogPanel. When
 * triggered, it first checks that the panel is valid and that the cached client configuration
 * knows each descriptor's service class, then asks a ServiceStartupGuard whether to continue.
 * After that it runs a permission check, starts the service with the log configuration, applies
 * the syslog descriptor, rereads the panel and lets the guard launch if confirmed. A refused
 * permission shows a notification, and any other throwable is fired as an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SetSyslogServiceTask;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyLogSettingsAction extends ContextAction {

    /**
     * Source of the service descriptor, syslog descriptor and log configuration; set once in the
     * constructor and checked to be non-null.
     */
    private final DomainLogPanel panel;

    public ApplyLogSettingsAction(
        EventContext context,
        DomainLogPanel panel) {
        // Slot 5 is the action's name key and slot 4 its description key; the static initializer
        // fills labels before any instance can exist.
        super(context, labels[5], labels[4]);

        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        if (!panel.isValid())
            return;
        try {
        	// The license check runs before any server call, so a service class the cache lacks
        	// stops the action here.
        	if(!checkServices()) return;

        	ServiceStartupGuard gurad=new ServiceStartupGuard(context, panel.getName());
        	// If the guard reports that the service is not started, nothing is applied.
        	if(!gurad.isStarted()) return;
        	

            ServiceDescriptor sd = panel.getServiceDescriptor();
            SyslogServiceDescriptor syslogd = panel.getSyslogDescriptor();
            LogConfiguration logConfig = panel.getLogConfiguration();
            // Only the service descriptor and log configuration are checked here; if either is
            // null the action ends without a message.
            if (sd == null || logConfig == null)
                return;

            // The permission check comes first, so if it throws PermissionException the start and
            // syslog tasks are skipped.
            new PermissionCheckEvent(context, sd, panel).execute();
            new StartServiceTask3(
                context,
                panel.getName(),
                sd,
                logConfig).runTask();
            new SetSyslogServiceTask(
                context,
                panel.getName(),
                syslogd).perform();
            // The panel is refreshed only after both tasks returned without throwing; the guard
            // gets its launch chance last.
            panel.readSettings();
            gurad.launchIfConfirmed();
        }
        catch (PermissionException e1) {
            // A refused permission gets this notice instead of the generic error event below.
            new Notification(context, labels[0], labels[1], 2).show();
        }
        catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }
    
    /**
     * Returns false if either descriptor fails isAllowed; because || short-circuits, the syslog
     * descriptor is not checked and at most one mismatch notice appears when the service
     * descriptor already failed.
     */
    private boolean checkServices() throws Throwable
    {
      boolean result = true;
      ClientConfigurationCache cache = ClientConfigurationCache.getInstance(context);
      if (
         !isAllowed(cache, panel.getServiceDescriptor()) ||
         !isAllowed(cache, panel.getSyslogDescriptor())
         )
      {
        result = false;
      }
      return result;
    }
    
    /**
     * A null descriptor passes. Otherwise the cache must list its runtime class; for example, a
     * syslog descriptor whose class is missing shows a notice naming it and the license, and
     * returns false.
     */
    private boolean isAllowed(ClientConfigurationCache cache, ServiceDescriptor descriptor)
    {
      boolean result = true;
      if (descriptor != null) {
        if (!cache.hasServiceClass(descriptor.getClass())) {
          showMismatch(descriptor.toString(), cache.getLicenseInfo().getName());
          result = false;
        }
      }
      return result;
    }
    
    private void showMismatch(String serviceName, String licenseInfo){
      // The message arguments are the service name first, then the license name.
      new Notification(context, labels[2], labels[3]).show(new Object[]{serviceName, licenseInfo});
    }

	/**
	 * Slots 0 and 1 are the permission notice's title and text, 2 and 3 the mismatch notice's
	 * title and text, and 4 and 5 the action's description and name.
	 */
	private static final String[] labels;
	
	static {
		labels = new String[6];
		labels[0] = xorDecode(toXorChars(""));
		labels[1] = xorDecode(toXorChars(""));
		labels[2] = xorDecode(toXorChars(""));
		labels[3] = xorDecode(toXorChars(""));
		labels[4] = xorDecode(toXorChars(""));
		labels[5] = xorDecode(toXorChars(""));
		
		
	}
	
	/**
	 * Only a one-character string gets an extra XOR here; longer strings pass through unchanged.
	 */
	private static char[] toXorChars(String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x47;
		}
		return chars;
	}
	
	/**
	 * Rewrites the given array in place by XORing each char with a mask chosen by its index mod 5,
	 * then interns the result.
	 */
	private static String xorDecode(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 0x4B;
					break;
				case 1:
					mask = 0x13;
					break;
				case 2:
					mask = 0x12;
					break;
				case 3:
					mask = 0x48;
					break;
				default:
					mask = 0x47;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
