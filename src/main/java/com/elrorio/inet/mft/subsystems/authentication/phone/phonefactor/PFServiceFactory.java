/*
 * Domain service factory that builds PFService instances from PFServiceDescriptor settings. The
 * constructor registers under a fixed identifier from its string table, logs its creation and
 * attaches itself. create initializes a new PFAuth from the descriptor's license directory and
 * password, applies the international-call flag and wraps it in a PFService, turning any failure
 * into a CreationException. supported accepts only descriptors whose class is exactly
 * PFServiceDescriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceFactory;
import com.elrorio.inet.mft.subsystems.ServiceFactory.CreationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.logging.Level;

import net.phonefactor.pfsdk.PFAuth;

public class PFServiceFactory extends DomainServiceFactory {
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    public PFServiceFactory(EventContext context, String name,
            String baseDirectory, DataFileFactory dff) {
        // This superclass argument comes from the string table rather than from the caller.
        super(context, strings[1], name, baseDirectory, dff);

        logInstanceCreated();
        // attach is inherited and runs last, after the instance is constructed and its creation
        // logged.
        attach();
    }

    public Service create(EventContext context, ServiceDescriptor descriptor,
            Configuration configuration) throws CreationException {
        int counter = PFServiceDescriptor.counter;
        PFService service;
        try {
            // The cast is inside the try, so a descriptor of another type surfaces as a
            // CreationException.
            PFServiceDescriptor pfdescriptor = (PFServiceDescriptor) descriptor;
            PFAuth authenticator = new PFAuth();
            // The directory is given a trailing separator before PFAuth receives it.
            authenticator.initialize(adjustDirectory(pfdescriptor.getLicenseDirectory()), pfdescriptor.getPassword());
            authenticator.setAllowInternationalCalls(pfdescriptor.isInternationalCallsAllowed());

            service = new PFService(authenticator);
        } catch (Exception e) {
            throw new CreationException(e);
        }
        if (AbstractEvent.counter != 0) {
            counter++;
            PFServiceDescriptor.counter = counter;
        }
        return service;
    }

    @Override
    protected boolean supported(ServiceDescriptor descriptor) {
        // Requires an exact class match, so subclasses of PFServiceDescriptor are rejected, and a
        // null descriptor throws NullPointerException.
        return PFServiceDescriptor.class == descriptor.getClass();
    }

    private String adjustDirectory(String baseDirectory) {
        // Appends File.separatorChar only when it is missing: with '/', "lic" becomes "lic/" and
        // "lic/" stays unchanged. A null directory throws NullPointerException, which create turns
        // into a CreationException.
        return baseDirectory.endsWith("" +File.separatorChar) ?
                baseDirectory : baseDirectory + File.separatorChar;
    }

    private void logInstanceCreated() {
        // logger is inherited from DomainServiceFactory.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }
    }

    /**
     * Only a one-character input is changed, using the key applied where i % 5 == 4.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }

        return chars;
    }

    // Removes the rotating XOR mask from a string table entry.
    private static String decodeString(char[] chars) {
        // Position 6 has 6 % 5 == 1 and so takes the case 1 key; the array is changed in place.
        for (int i = 0, length = chars.length; length > i; ++i) {
            int key;
            switch (i % 5) {
            case 3:
                key = 0x7e;
                break;
            case 1:
                key = 0x2;
                break;
            case 0:
                key = 0x1d;
                break;
            case 2:
                key = 0x32;
                break;
            default:
                key = 0x59;
                break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
