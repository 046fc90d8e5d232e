/*
 * Context action that reloads IP access rules from the server for a target's rule owner and hands
 * them to the target. The result of the task's runAndCheck supplies the rules. Any failure is
 * fired as an ErrorEvent, and the target then keeps its current rules.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshAccessRulesAction extends ContextAction {

    private static final String NAME_KEY = descramble(toCharBuffer(""));
    private static final String DESCRIPTION_KEY = descramble(toCharBuffer(""));

    private final BuildInfo target;

    public RefreshAccessRulesAction(EventContext context, BuildInfo target) {
        super(context, NAME_KEY, DESCRIPTION_KEY);

        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            IpAccessRulesTask task = new IpAccessRulesTask(context, target.getRuleOwner());
            // setAccessRules is reached only when the task and getAccessRules completed without
            // throwing.
            IPAccessRule[] rules = task.runAndCheck().getAccessRules();
            target.setAccessRules(rules);
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }

    }

    private static char[] toCharBuffer(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 69;
        return clear;
    }

    private static String descramble(char[] ciphered) {
        char[] plain = ciphered;
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            plain[i] ^= (char) (0 == i % 5 ? 13 : 1 == i % 5 ? 108 : 2 == i % 5 ? 32 : 3 == i % 5 ? 12 : 69);
        }
        return new String(plain).intern();
    }
}
