/*
 * Stores an array of DomainDescriptor in one XML file and reads it back. Service descriptors are
 * passed through per-class codecs before writing and after reading. A static map keyed by exact
 * descriptor class picks the codec, and descriptors without one are written and read as they are.
 * All instances share one static Blowfish crypter, handed out by getCrypter.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DomainDescriptorStore {

    /**
     * Built once at class load and shared by every instance and by any caller of getCrypter.
     */
    private static final StringCrypter crypter = StringCrypter.createBlowfishCrypter(new byte[] {
    });
    /**
     * A raw map from descriptor Class to DescriptorCodec. It is filled only in the static block
     * and only read afterwards.
     */
    private static final Map delegates = new HashMap();

    private final File file;
    public static int flag;
    public static int stopFlag;

    static {
        delegates.put(DBAuthenticationServiceDescriptor.class, new DBAuthenticationCodec());
        delegates.put(DBLogServiceDescriptor.class, new DBLogCodec());
        delegates.put(DBStoreServiceDescriptor.class, new DBStoreCodec());
        delegates.put(LDAPAuthenticationServiceDescriptor.class, new LDAPAuthenticationCodec());
        delegates.put(ResourceServiceDescriptor.class, new ResourceCodec());
        delegates.put(EventServiceDescriptor.class, new EventCodec());

        // Registers the PortRange delegate with XMLDataWriter once, when this class first loads,
        // so PortRange values inside descriptors can be written.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
    }

    public DomainDescriptorStore(File file) {
        // A null file is rejected here rather than at the first save or load.
        Assert.notNull(file);
        this.file = file;
    }

    public void save(DomainDescriptor[] domainDescriptors) throws IOException {
        // Runs before the file is opened, so a codec failure leaves the existing file untouched.
        // The codec results are stored back into the arrays returned by getServiceDescriptors.
        encryptServices(domainDescriptors);
        // FileOutputStream truncates the existing file; if writing then fails, a partial file
        // remains.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            new XMLDataWriter().write(domainDescriptors, outputStream);
        } finally {
            IOTools.close(outputStream);
        }
    }

    /**
     * The cast fails with ClassCastException when the file holds anything other than a
     * DomainDescriptor array. The stream is closed in the finally block whether reading succeeds
     * or fails.
     */
    public DomainDescriptor[] load() throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            DomainDescriptor[] result = (DomainDescriptor[]) new XMLDataReader().read(inputStream);
            decryptServices(result);
            return result;
        } finally {
            IOTools.close(inputStream);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Helpers">

    private void encryptServices(DomainDescriptor[] domainDescriptors) {
        int flag = DomainDescriptorStore.flag;
        for (DomainDescriptor domainDescriptor : domainDescriptors) {
            ServiceDescriptor[] serviceDescriptors = domainDescriptor.getServiceDescriptors();
            for (int j = 0; j < serviceDescriptors.length; j++) {
                ServiceDescriptor serviceDescriptor = serviceDescriptors[j];
                // Lookup is by exact runtime class, so subclasses of a registered descriptor class
                // get no codec.
                DescriptorCodec codec = (DescriptorCodec) delegates.get(serviceDescriptor.getClass());
                if (codec != null) {
                    // The codec returns a replacement descriptor, which takes the original's slot
                    // at index j.
                    serviceDescriptors[j] = codec.encrypt(serviceDescriptor);
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                break;
            }
        }
    }

    private void decryptServices(DomainDescriptor[] domainDescriptors) {
        int flag = DomainDescriptorStore.flag;
        for (DomainDescriptor domainDescriptor : domainDescriptors) {
            ServiceDescriptor[] serviceDescriptors = domainDescriptor.getServiceDescriptors();
            for (int j = 0; j < serviceDescriptors.length; j++) {
                ServiceDescriptor serviceDescriptor = serviceDescriptors[j];
                DescriptorCodec codec = (DescriptorCodec) delegates.get(serviceDescriptor.getClass());
                if (codec != null) {
                    // Mirrors encryptServices with the same codec choice, so each class is
                    // decrypted by the codec that encrypted it.
                    serviceDescriptors[j] = codec.decrypt(serviceDescriptor);
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                break;
            }
        }
    }

    //</editor-fold>

    static StringCrypter getCrypter() {
        // Package-private, so classes in this package can reuse the same crypter instance.
        return crypter;
    }
}
