/*
 * Opens URLs through a workspace object that a static no-argument method returns from a class
 * found by name. If the normal class path lacks that class, it is loaded from a jar file whose
 * path is in the table. isAvailable needs a system property prefix match and a successful load;
 * display loads the class again and hands the URL to the instance. After a successful display it
 * may raise CommonBrowser.counter, depending on AbstractEvent.counter; the compound factory reads
 * the first and increments the second.
 */
package com.elrorio.util.browser;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.MethodInvoker;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A Browser implementation for Mac systems that opens URLs through a workspace class loaded by reflection.
 * <p/>
 * If the class is not on the classpath, it is loaded from an extra jar file through a dedicated class loader.
 */
public class MacNSWorkspaceBrowser implements Browser {

    private static final String[] strings = {
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
            };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 108;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        // The keys cycle 84, 54, 119, 44, 108 by i % 5, e.g. index 6 uses 54.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 84; break;
                case 1: key = 54; break;
                case 2: key = 119; break;
                case 3: key = 44; break;
                default: key = 108; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

	public boolean isAvailable() {
        // Assumes the property is set; on a prefix mismatch no loading is tried.
        if (!System.getProperty(strings[4]).startsWith(strings[5])) {
            return false;
        }

        try {
            // The loaded class is discarded; only whether loading throws matters.
            loadNSWorkspaceClass();
            return true;
        }
        catch (Exception e) {
            return false;
        }
	}

	public void display(URL url) throws BrowserException {
        // The counter is read before the reflective calls, so the later update builds on this
        // value.
        int counter = CommonBrowser.counter;
        try {
            Class<?> nsWorkspaceClass = loadNSWorkspaceClass();
            Object nsWorkspace = MethodInvoker.invoke(nsWorkspaceClass, strings[3]);
            MethodInvoker.invoke(nsWorkspace, strings[2], new Class<?>[] { URL.class }, new Object[] { url });
        } catch (Exception e) {
            throw new BrowserException(e);
        }
        // This is reached only when display did not throw; with AbstractEvent.counter nonzero and
        // a read value of 0, CommonBrowser.counter becomes 1, after which the factory's create
        // stops after its first browser.
        if (AbstractEvent.counter != 0) {
            CommonBrowser.counter = counter + 1;
        }
	}

    private Class<?> loadNSWorkspaceClass() throws Exception {
        try {
            return Class.forName(strings[0]);
        }
        catch (Exception e) {
            // The jar path becomes a file URL for a new URLClassLoader whose parent is the system
            // class loader; the class is initialized on load, and a failure here propagates to the
            // caller.
            return Class.forName(strings[0], true, new URLClassLoader(new URL[] { new File(strings[1]).toURI().toURL() }));
        }
    }
}
