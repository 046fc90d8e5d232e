/*
 * Ends the management session as a LongTask whose title comes from a string resource. execute
 * sends a quit message through the client session and then closes that session. startQuit does
 * nothing but call start.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public final class QuitTask extends LongTask {
	private static final String QUIT_TITLE_KEY = descramble(toCharBuffer(""));
	private final EventContext context;

	public QuitTask(EventContext context) {
		super(new StringResource(context, QUIT_TITLE_KEY).toString(), true);
		this.context = context;
	}

	public void startQuit() {
		start();
	}

	@Override
	protected void execute() {
		// Only HandleException is caught. When it is thrown, the remaining steps are skipped, so a
		// failed send leaves close() uncalled.
		try {
			Session session = new ClientContextHolder(context).getClient().getSession();
			// The quit message goes out before close, since it travels over the same session.
			QuitMsg.createOutgoing(session).send();
			session.close();
		} catch (HandleException e) {
			// errors while quitting are ignored
		}
	}

	private static char[] toCharBuffer(String x)
	{
		char[] y = x.toCharArray();
		// A one-character input has that character XORed with '\b' before descramble applies its
		// own key.
		if (y.length == 1) y[0] ^= '\b';
		return y;
	}

	// XOR-decodes the characters with a five-character key
	private static String descramble(final char[] y)
	{
		char[] k = {0x6f, 0x76, 0x4e, 0x11, 0x8};
		for (int l = 0; l < y.length; l++)
		{
			y[l] = (char) (y[l] ^ k[l % 5]);
		}
		return new String(y).intern();
	}
}
