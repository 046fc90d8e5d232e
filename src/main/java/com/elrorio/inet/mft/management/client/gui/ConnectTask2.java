/*
 * Logs in by running a LoginTask for the given username and password inside an ActionTask, with a
 * title taken from a string resource. connectAndWait starts that task and then checks its outcome
 * with assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.LoginTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectTask2 extends ActionTask {
	private static final String connectTitleKey = xorDecode(toXorChars(""));

	public ConnectTask2(EventContext context, String username, String password) {
		super(context, new StringResource(context, connectTitleKey).toString(), new LoginTask(context, username, password));
	}

	public void connectAndWait() throws Throwable {
		start();
		// Runs after start() so the login result is checked once start() has returned; anything
		// assertSuccess raises leaves through the Throwable this method declares.
		assertSuccess();
	}

	private static char[] toXorChars(String x)
	{
		char[] y = x.toCharArray();
		if (y.length == 1) y[0] ^= 'h';
		return y;
	}

	// XOR-decodes the characters with a five-character key
	private static String xorDecode(final char[] y)
	{
		char[] k = {0xc, 0x74, 0xd, 0x72, 0x68};
		for (int l = 0; l < y.length; l++)
		{
			y[l] = (char) (y[l] ^ k[l % 5]);
		}
		return new String(y).intern();
	}
}
