/*
 * Starts the console management client. main registers the BouncyCastle JCE provider, and the
 * private constructor then sets default SSL parameters, attaches a ManagerBootstrap and a
 * ConsoleEventHandler to this event context, installs a shutdown hook, binds itself as the
 * GetStringRequest handler and fires InitApplicationRequest. start then fires
 * StartApplicationRequest. String lookups requested through GetStringRequest are answered from an
 * English resource bundle.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.mft.management.client.ManagerBootstrap;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ConsoleClientApplication extends CommonEventContext implements
        GetStringRequest.Handler {

    public static final String sslParameters = decode(decodeChars(""));
    public static final String bundleName = decode(decodeChars(""));

    public static void main(String[] args) throws Exception {
        // The provider is registered before the constructor runs, so SSL setup and any handler
        // triggered during init can already use it.
        Security.addProvider(new BouncyCastleProvider());
        new ConsoleClientApplication().start();
    }

    private ConsoleClientApplication() throws Exception {
        SSLContextTools.initDefaultParameters(sslParameters);
        new ManagerBootstrap(this);
        new ConsoleEventHandler(this);
        setShutdownHook();
        bind(GetStringRequest.class, this);
        // Init is fired only after every binding above is in place, so the handlers created here
        // receive it; starting is a separate later step.
        new InitApplicationRequest(this).fire();
    }

    public void handle(GetStringRequest event) {
        // The bundle is looked up on every request with a fixed English locale; an unknown code
        // makes getString throw MissingResourceException back to whoever fired the request.
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH);
        event.setValue(bundle.getString(event.getCode()));
    }

    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }

    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask(this)));
    }

    /**
     * Only a one-character input gets an extra XOR before decode; empty and longer inputs are
     * returned as their plain character arrays.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 88;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] ^= key;
        }
        // The loop above changes the passed array in place; interning makes equal results share
        // one String instance.
        return new String(chars).intern();
    }
}
