package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.UpdateIpAccessRulesOperation;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class IpAccessRuleTask extends ActionTask {
    private static final String nameKey = xorDecode(toXorChars(""));

    /**
     * A task that applies IP access rules.
     *
     * @param context       The context to use.
     * @param domain        The domain for which the IP access rules should be applied.
     * @param rules         The IP access rules to apply.
     */
    public IpAccessRuleTask(EventContext context, String domain, IPAccessRule[] rules) {
        super(context, (new StringResource(context, nameKey)).toString(),
            new UpdateIpAccessRulesOperation(context, domain, rules));
    }

    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '#';
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key.
    @SuppressWarnings("empty-statement")
    private static String xorDecode(char[] chars) {
        char[] cArray = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 56;
                    break;
                case 1:
                    keyChar = 87;
                    break;
                case 2:
                    keyChar = 71;
                    break;
                case 3:
                    keyChar = 88;
                    break;
                default:
                    keyChar = 35;
            }
            cArray[i] = (char) (cArray[i] ^ keyChar);
        }
        return new String(cArray).intern();
    }
}
