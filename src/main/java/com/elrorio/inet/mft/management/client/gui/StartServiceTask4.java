package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartServiceOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Runs a StartServiceOperation for one component of a domain as an ActionTask, titled by the
 * resource string for titleKey. runAndCheck calls start and then assertSuccess, and passes on
 * whatever either throws. titleKey is produced at class load by toXorChars and decodeChars.
 */
final class StartServiceTask4 extends ActionTask
{
    /**
     * Static initialisation sets this before any constructor looks up the title.
     */
    private static final String titleKey = decodeChars(toXorChars(""));

    public StartServiceTask4(EventContext context, String domainName, String componentName)
    {
        super(context, new StringResource(context, titleKey).toString(),
                new StartServiceOperation(context, domainName, componentName));
    }

    public void runAndCheck() throws Throwable
    {
        start();
        assertSuccess();
    }

	/**
	 * A one-char string gets an extra XOR before decodeChars.
	 */
	private static char[] toXorChars(String string)
	{
		char[] cipherText = string.toCharArray();
		if (cipherText.length == 1)
		{
			cipherText[0] ^= '|';
		}
		return cipherText;
	}

	/**
	 * XORs each char in place with one of five keys picked by i % 5 and interns the result, so
	 * equal outputs share one String instance.
	 */
	private static String decodeChars(char[] cipherText)
	{
		char[] recovered = cipherText;
		for (int i = 0, len = recovered.length; i < len; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = '\001';
					break;
				case 1:
					key = 'F';
					break;
				case 2:
					key = '\024';
					break;
				case 3:
					key = 'J';
					break;
				default:
					key = '|';
			}
			recovered[i] ^= key;
		}
		return new String(recovered).intern();
	}
}
