/*
 * An action bound to Ctrl+R that runs ShowStatisticsAction for every manager view the client
 * window currently provides, passing each view's name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.inet.mft.management.client.ManagerView;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

final class OpenSelectedAction extends ContextAction {
    private static final String name = descramble(toCharBuffer(""));
    private static final String description = descramble(toCharBuffer(""));
    private static final String acceleratorKey = descramble(toCharBuffer(""));
	
	private final ClientWindow connectionsProvider;
	
	public OpenSelectedAction(EventContext context, ClientWindow window) {
		super(context, name, description);
		// Ctrl+R
		putValue(acceleratorKey, KeyStroke.getKeyStroke(82, 2));
		Assert.notNull(window);
		connectionsProvider = window;
	}
	
	public void actionPerformed(ActionEvent e) {
		// The views are read on each invocation, so views added after construction are included.
		// Each ShowStatisticsAction is run directly with a null event, so it must not depend on
		// the event.
		for (ManagerView managerView : connectionsProvider.getManagerViews()) {
            new ShowStatisticsAction(context, managerView.getName()).actionPerformed(null);
        }
	}

    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 15);
        return c;
    }

    private static String descramble(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 4 :
                    i % 5 == 1 ? 59 :
                    i % 5 == 2 ? 105 :
                    i % 5 == 3 ? 49 :
                    15));
        }
        return new String(da).intern();
    }
}
