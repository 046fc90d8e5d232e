/*
 * Shows a dialog for picking a locale from a given array and reports the user's choice through
 * getSelectedLocale. The constructor hands a new LocaleSelectionPanel to the StandardDialog
 * superclass, keeps a reference to it by reading it back from getContent, and applies a fixed 350
 * by 240 size. getSelectedLocale simply forwards to that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleSelectionDialog extends StandardDialog {

    private static final String titleKey = decodeStrings(toCharBuffer(""));
    private final LocaleSelectionPanel localePanel;
    /**
     * Shared by every instance and passed directly to setSize.
     */
    private static final Dimension defaultSize = new Dimension(350, 240);

    public LocaleSelectionDialog(EventContext context, Locale[] locales) {
        super(null, new StringResource(context, titleKey).toString(), new LocaleSelectionPanel(context, locales), context);
        // The cast depends on getContent returning the panel passed to super; if it returned
        // anything else, this would throw ClassCastException.
        this.localePanel = (LocaleSelectionPanel) getContent();
        setSize(defaultSize);
    }

    public Locale getSelectedLocale() {
        return localePanel.getSelectedLocale();
    }

    // Decodes the obfuscated string constants.
    private static char[] toCharBuffer(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x0D);
        return _buff;
    }

    private static String decodeStrings(char[] input) {
        int _key = 0;
        char[] _buff = input;
        // Each character is XORed with a key picked by its index modulo 5, in place on the passed
        // array.
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            switch (i % 5) {
                case 0:
                    _key = 0x10;
                    break;
                case 1:
                    _key = 0x40;
                    break;
                case 2:
                    _key = 0x38;
                    break;
                case 3:
                    _key = 0x3A;
                    break;
                default:
                    _key = 13;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        return new String(_buff).intern();
    }
}
