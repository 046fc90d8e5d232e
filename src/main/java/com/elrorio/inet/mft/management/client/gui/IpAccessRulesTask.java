/*
 * Wraps an IpAccessRulesRequest for a named item in an ActionTask whose title comes from a string
 * resource. runAndCheck starts the task, asserts that it succeeded and returns the same instance,
 * so a caller can chain getAccessRules straight after it. getAccessRules reads the rules from the
 * wrapped request through the inherited task field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.IpAccessRulesRequest;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class IpAccessRulesTask extends ActionTask {

    private static final String titleKey = xorDecode(toCharBuffer(""));

    public IpAccessRulesTask(EventContext context, String name) {
        super(context, new StringResource(context, titleKey).toString(),
                new IpAccessRulesRequest(context, name));
    }

    public IPAccessRule[] getAccessRules() {
        // The cast holds because the constructor always passes an IpAccessRulesRequest as the
        // task.
        return ((IpAccessRulesRequest) task).getAccessRules();
    }

    public IpAccessRulesTask runAndCheck() throws Throwable {
        start();
        // Any failure reported by the task surfaces here as a thrown Throwable, so callers never
        // reach getAccessRules on a failed run.
        assertSuccess();
        return this;
    }

    // Decodes the obfuscated string constants.
    private static char[] toCharBuffer(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x53);
        return _buff;
    }

    private static String xorDecode(char[] _toDecode) {
        char[] _buff = _toDecode;
        int _key = 0;
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            // Each character is XORed with one of five keys chosen by its index modulo 5, and the
            // result is interned.
            switch (i % 5) {
                case 0:
                    _key = 0x4D;
                    break;
                case 1:
                    _key = 0x6D;
                    break;
                case 2:
                    _key = 0x7E;
                    break;
                case 3:
                    _key = 0x57;
                    break;
                default:
                    _key = 0x53;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        return new String(_buff).intern();
    }
}
