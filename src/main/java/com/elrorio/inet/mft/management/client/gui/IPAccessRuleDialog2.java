/*
 * Wraps an IPAccessRulePanel in a standard dialog for creating an IP access rule or, through the
 * second constructor, editing an existing one. The title is looked up as a string resource. The
 * edit constructor replaces that title and loads the rule into the panel, and getRule reads the
 * panel's current rule back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IPAccessRuleDialog2 extends StandardDialog {
	private static final String title = decodeStrings(toXorChars(""));
	private static final String editTitle = decodeStrings(toXorChars(""));	

	private final IPAccessRulePanel rulePanel;

	public IPAccessRuleDialog2(EventContext context) {
		super(null, new StringResource(context, title).toString(), new IPAccessRulePanel(context), context);
		// The cast holds because the constructor has just passed a new IPAccessRulePanel as the
		// dialog content.
		rulePanel = (IPAccessRulePanel) getContent();
	}

	public IPAccessRuleDialog2(EventContext context, IPAccessRule rule) {
		this(context);
		setTitle(new StringResource(context, editTitle).toString());
		rulePanel.setRule(rule);
	}
	
	public IPAccessRule getRule() {
        return rulePanel.getRule();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 22);
        return c;
    }

    private static String decodeStrings(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 91 :
                    i % 5 == 1 ? 16 :
                    i % 5 == 2 ? 40 :
                    i % 5 == 3 ? 122 :
                    22));
        }
        return new String(da).intern();
    }
}
