/*
 * Answers three kinds of event for FTP services: it registers itself with the event context in its
 * constructor, so events of those kinds reach it without further setup. A details request for an
 * FtpServiceDescriptor gets an FtpServicePanel, a settings request gets an FtpServiceInfo, and a
 * class event for TransportServiceDescriptor gets an FtpServicePanel with no descriptor. Other
 * descriptor types are left untouched, so other handlers can answer them. Every panel receives the
 * key pair aliases that fetchAliases reads fresh from the keystore settings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class ServiceEventHandler implements PanelRequestHandler, SettingsHandler, ClassEventHandler {

    private static final String aliasesKey;

    private final EventContext context;

    /**
     * Asserts the context is non-null before keeping it and binding this handler to the three
     * event classes.
     */
    public ServiceEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceDetailsBuilder.class, this);
        this.context.bind(Settings.class, this);
        this.context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder event) {
        final ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor) {
            // Aliases are read at this moment, so the panel lists the keystore's current key
            // pairs.
            event.setPanel(new FtpServicePanel(context, fetchAliases(), (FtpServiceDescriptor) descriptor));
        }
    }

    public void onDescriptorRequest(Settings event) {
        final ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor) {
            event.setInfo(new FtpServiceInfo((FtpServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        final Class type = event.getType();
        if (TransportServiceDescriptor.class.equals(type)) {
            // Called for the base transport descriptor type, so this adds a panel for creating a
            // new FTP service rather than editing an existing one.
            event.addHandler(new FtpServicePanel(context, fetchAliases()));
        }
    }

    /**
     * Any failure while loading the keystore fires an ErrorEvent and yields an empty array, so the
     * panel is still built, just with no aliases to choose from.
     */
    private String[] fetchAliases() {
        try {
            return KeystoreSettings.load(context).getKeyPairMap().getAliases();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }

        return new String[0];
    }

    private static final String unusedKey;

    /**
     * Changes only a one-character input, XORing that character with 112.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5 and returns
     * the interned String.
     */
    private static String fromXorChars(char[] cb) {
        for (int i = 0; i < cb.length; i++) {
            char c = cb[i];
            switch (i % 5) {
            case 0:
                c ^= 68;
                break;
            case 1:
                c ^= 126;
                break;
            case 2:
                c ^= 75;
                break;
            case 3:
                c ^= 103;
                break;
            default:
                c ^= 112;
                break;
            }
            cb[i] = c;
        }
        return new String(cb).intern();
    }

    static {
        unusedKey = fromXorChars(toXorChars(""));
        aliasesKey = fromXorChars(toXorChars(""));
    }
}
