/*
 * An ActionTask that wraps a StartServiceAction for one domain, service descriptor and log
 * configuration, with a title taken from a resource key. runTask starts the task and then calls
 * assertSuccess, so any failure that assertSuccess detects reaches the caller as a throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartServiceAction;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class StartServiceTask3 extends ActionTask {

    private final static String titleKey;

    public StartServiceTask3(
        EventContext context,
        String domain,
        ServiceDescriptor descriptor,
        LogConfiguration logConfig) {
        // The title is resolved once, when the task is built.
        super(
            context,
            new StringResource(context, titleKey).toString(),
            new StartServiceAction(context, domain, descriptor, logConfig));
    }

    public void runTask() throws Throwable {
        // start must come first, because assertSuccess checks the result of the started task.
        start();
        assertSuccess();
    }
    
    
    static {
		titleKey = xorDecode(toXorChars(""));
	}
    
    /**
     * Only a one-character string gets an extra XOR here.
     */
    private static char[] toXorChars(final String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x52;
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
					mask = 0xD;
					break;
				case 1:
					mask = 0x78;
					break;
				case 2:
					mask = 0x72;
					break;
				case 3:
					mask = 0x3F;
					break;
				default:
					mask = 0x52;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
