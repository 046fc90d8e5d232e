/*
 * Wraps a StartDomainsTask in an ActionTask titled from a string resource. runAndCheck starts the
 * task and then asserts success, so a failed start is thrown to the caller rather than ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartDomainsTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ManagementStartTask extends ActionTask {

    private static final String titleKey = xorDecode(toCharBuffer(""));

    public ManagementStartTask(EventContext context) {
        super(context, new StringResource(context, titleKey).toString(), new StartDomainsTask(context));
    }

    public void runAndCheck() throws Throwable {
        start();
        // Runs after start, so any failure the task recorded is rethrown here.
        assertSuccess();
    }

    // Decodes the obfuscated string constants.
    private static char[] toCharBuffer(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        // Applies an extra single-key XOR only when the input has exactly one character.
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x1C);
        return _buff;
    }

    private static String xorDecode(char[] _toDecode) {
        char[] _buff = _toDecode;
        int _key = 0;
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            // The key cycles through five values by index modulo 5, and the decoded text is
            // interned.
            switch (i % 5) {
                case 0:
                    _key = 0x11;
                    break;
                case 1:
                    _key = 0x65;
                    break;
                case 2:
                    _key = 0x75;
                    break;
                case 3:
                    _key = 0x77;
                    break;
                default:
                    _key = 0x1C;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        return new String(_buff).intern();
    }
}
