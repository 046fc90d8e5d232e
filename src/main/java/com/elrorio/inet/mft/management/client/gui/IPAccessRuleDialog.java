/*
 * A dialog for creating or editing one IP access rule, wrapping an IpAccessRuleDialog panel as its
 * content. The one-argument constructor builds the panel and uses the create title; the
 * two-argument constructor chains to it, switches to the edit title and loads the given rule into
 * the panel. getRule reads the rule back from the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IPAccessRuleDialog extends StandardDialog {

    private static final String editTitleKey = decode(toChars(""));
    private static final String titleKey = decode(toChars(""));

    /**
     * The same object the superclass holds as content, cast back so rule methods can be called on
     * it.
     */
    private final IpAccessRuleDialog rulePanel;

    public IPAccessRuleDialog(EventContext ctx) {
        // The content panel is created inside the super call, so the field can only be filled
        // afterwards through getContent.
        super(null, new StringResource(ctx, titleKey).toString(), new IpAccessRuleDialog(ctx), ctx);
        rulePanel = (IpAccessRuleDialog)getContent();
    }

    public IPAccessRuleDialog(EventContext ctx, IPAccessRule rule) {
        this(ctx);
        // Runs after the chained constructor, so the edit title replaces the create title.
        setTitle(new StringResource(ctx, editTitleKey).toString());
        rulePanel.setRule(rule);
    }

    public IPAccessRule getRule() {
        return rulePanel.getRule();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string is XORed with the same value decode uses for its default branch.
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The position modulo 5 picks one of five XOR values.
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
