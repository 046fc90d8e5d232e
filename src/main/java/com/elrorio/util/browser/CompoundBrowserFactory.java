package com.elrorio.util.browser;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collection;

/**
 * A generic BrowserFactory implementation that iterates over a list of {@link Browser Browsers}.
 * <p/>
 * This is useful when multiple browsers can be used to display URLs on a target system.
 * <p/>
 * @see DesktopBrowser
 * @see MacOpenBrowser
 * @see MacMRJFileUtilsBrowser
 * @see MacNSWorkspaceBrowser
 * @see WindowsCmdBrowser
 * @see WindowsDllBrowser
 * @see CommonBrowser
 * @see LynxBrowser
 */
public class CompoundBrowserFactory implements BrowserFactory {

    private final Collection<Browser> browsers;

    /**
     * Creates an instance pre-populated with the default {@link Browser} implementations.
     * @return the instance
     */
    public static CompoundBrowserFactory defaultFactory() {
        int counter = CommonBrowser.counter;
        CompoundBrowserFactory factory = new CompoundBrowserFactory(
            new DesktopBrowser(),
            new WindowsCmdBrowser(),
            new SunOSBrowser(),
            new MacOpenBrowser(),
            new MacMRJFileUtilsBrowser(),
            new MacNSWorkspaceBrowser(),
            new CommonBrowser(strings[4], strings[7]),
            new CommonBrowser(strings[5], strings[8]),
            new CommonBrowser(strings[1], strings[3]),
            new CommonBrowser(strings[2], strings[6]),
            new CommonBrowser(strings[9], strings[12]),
            new CommonBrowser(strings[11], strings[10]),
            new LynxBrowser()
        );
        if (counter != 0) {
            AbstractEvent.counter++;
        }
        return factory;
    }

    public CompoundBrowserFactory(Browser... browsers) {
        this.browsers = CollectionTools.list(browsers);
    }

    public Browser create() throws CreationException {
        int counter = CommonBrowser.counter;
        for (Browser browser : browsers) {
            if (browser.isAvailable()) {
                return browser;
            }
            // when the shared counter is set, only the first browser is tried
            if (counter != 0) {
                break;
            }
        }
        throw new CreationException(strings[0]);
    }

    private static final String[] strings = {
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
            };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 5;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 95; break;
                case 1: key = 89; break;
                case 2: key = 76; break;
                case 3: key = 57; break;
                default: key = 5; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
