/*
 * Carries licence details to a receiver: a LicenseInfo, the descriptor classes it allows, two
 * permission flags and an array of network interface descriptions. The nested Assembler writes the
 * license strings, the expiry date, the descriptor class names, the two flags and the interfaces,
 * in that order. restore reads them back in the same order, mapping empty notes and a zero-length
 * date to null. Descriptor class names are turned back into Class objects through the assembler's
 * class loader, so every class that is sent must be loadable on the receiving side.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.BigEndianBits;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseMsg extends ManagerMsg {

    private final LicenseInfo license;
    /**
     * The arrays are kept by reference and handed out unchanged by their getters, so changing an
     * array returned by a getter changes this message.
     */
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo[] interfaces;

    /**
     * The license, the descriptor array and the interface array must be non-null; the two flags
     * have no restriction.
     */
    public LicenseMsg(
        Session session, long id, LicenseInfo license, Class[] allowedDescriptors,
        boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces) {

        super(session, id);

        Assert.notNull(license);
        this.license = license;
        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;
        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }


    public LicenseInfo getLicense() {
        return license;
    }


    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }


    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }


    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }


    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }


    @Override
    public String getName() {
        return keys[1];
    }


    @Override
    public String getParametersString() {
        // Only the id is reported, after keys[0]; the license contents are left out of this text.
        return keys[0] + id;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((LicenseMsg.Handler)handler).handle(this);
    }

    /**
     * Two entries built at class initialization; getName uses index 1 and getParametersString uses
     * index 0.
     */
    private final static String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            chars[i] ^= ((i % 5) == 0 ? 34 : (i % 5) == 1 ? 43 : (i % 5) == 2 ? 123 : (i % 5) == 3 ? 34 : 91);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Passed to every BinaryIo string read and write in this assembler, descriptor class names
         * included, so store and restore stay matched.
         */
        private static final String key = decodeString(decodeChars(""));


        public int getMessageType() {
            return 17;
        }


        public Class getMessageClass() {
            return LicenseMsg.class;
        }


        /**
         * The field order must match restore exactly: name, version, owner, notes, expiry bytes,
         * descriptor list, client-keys flag, account-quota flag, interfaces.
         */
        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            LicenseMsg m = (LicenseMsg)msg;
            LicenseInfo license = m.getLicense();
            BinaryIo.writeString(license.getName(), key, out);
            BinaryIo.writeString(license.getVersion(), key, out);
            BinaryIo.writeString(license.getOwner(), key, out);
            String notes = license.getNotes();
            // A null notes value is sent as an empty string, and restore turns an empty string
            // back into null. A license whose notes are literally empty therefore arrives with
            // null notes.
            BinaryIo.writeString(notes != null ? notes : "", key, out);
            // The expiry goes through BinaryIo.writeBytes as the block from storeDate: empty when
            // there is no expiry, otherwise eight bytes.
            BinaryIo.writeBytes(storeDate(license.getExpiryDate()), out);
            storeDescriptors(m.getAllowedDescriptors(), out);
            BooleanValue.writeValue(m.isClientKeysAllowed(), out);
            BooleanValue.writeValue(m.isAccountQuotaAllowed(), out);
            // The interfaces are written with XmlObjectAssembler, the same mechanism
            // ManagerConfigurationMsg uses for its whole payload.
            XmlObjectAssembler.store(m.getInterfaces(), out);
        }


        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String name = BinaryIo.readString(in, key);
            String version = BinaryIo.readString(in, key);
            String owner = BinaryIo.readString(in, key);
            String notes = BinaryIo.readString(in, key);
            Date expDate = restoreDate(BinaryIo.readBytes(in));
            LicenseInfo license = new LicenseInfo(name, version, owner, notes.length() > 0 ? notes : null, expDate);
            Class[] allowedDescriptors = restoreDescriptors(in);
            boolean clientKeysAllowed = BooleanValue.readValue(in);
            boolean accountQuotaAllowed = BooleanValue.readValue(in);
            // The restored object is cast to NetworkInterfaceInfo[], so any other object in the
            // stream fails here with ClassCastException.
            NetworkInterfaceInfo[] interfaces = (NetworkInterfaceInfo[])XmlObjectAssembler.restore(in);
            return new LicenseMsg(session, id, license, allowedDescriptors,
                clientKeysAllowed, accountQuotaAllowed, interfaces);
        }


        /**
         * A null date maps to a zero-length array. Any other date is converted to epoch
         * milliseconds, which BigEndianBits.putLong places into an 8-byte array at offset 0;
         * restoreDate reads them back with getLong at the same offset.
         */
        private byte[] storeDate(Date date) {

            if (date == null) {
                return new byte[0];
            }

            byte[] bytes = new byte[8];

            new BigEndianBits().putLong(date.getTime(), bytes, 0);

            return bytes;
        }


        /**
         * A zero-length array means no expiry and yields null. Otherwise the first eight bytes
         * give the milliseconds, so a date at 1000 ms comes back as the same instant.
         */
        private Date restoreDate(byte[] bytes) {
            return bytes.length > 0 ? new Date(new BigEndianBits().getLong(bytes, 0)) : null;
        }


        /**
         * Writes the count as an unsigned int, then the fully qualified name of each class. A null
         * element fails at getName with NullPointerException.
         */
        private void storeDescriptors(Class[] descriptors, OutputStream out) throws IOException {
            UnsignedInt.writeUnsignedInt(descriptors.length, out);
            for (int i = 0; i < descriptors.length; i++) {
                Class cls = descriptors[i];
                BinaryIo.writeString(cls.getName(), key, out);
            }
        }


        private Class[] restoreDescriptors(InputStream in) throws IOException {
            try {
                long length = UnsignedInt.readUnsignedInt(in);
                List<Class> classes = new ArrayList<Class>();
                // Classes are looked up through this assembler's own class loader with initialize
                // set to false, so restoring the list runs no static initializers of the named
                // classes.
                ClassLoader loader = Assembler.class.getClassLoader();
                // The count is read as a long and the loop counter is a long as well, so the whole
                // unsigned range is iterated without int overflow; each pass reads one name.
                for (long i = 0; i < length; i++) {
                    classes.add(Class.forName(BinaryIo.readString(in, key), false, loader));
                }
                return classes.toArray(new Class[classes.size()]);
            }
            catch (ClassNotFoundException e) {
                // A name that cannot be loaded becomes an IOException carrying only the original
                // message, so callers see a read failure rather than a class lookup error.
                throw new IOException(e.getMessage());
            }
        }

        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();

            // As in the outer class, only a one-character input is altered here, using this
            // class's own constant.
            if (chars.length == 1) {
                chars[0] ^= 0x64;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int i = 0;
            for (int j = chars.length; j > i; i++) {
                // The same position-modulo-5 XOR as the outer decodeString, but with a different
                // set of constants, so the results of the two are not interchangeable.
                chars[i] ^= ((i % 5) == 0 ? 40 : (i % 5) == 1 ? 96 : (i % 5) == 2 ? 86 : (i % 5) == 3 ? 102 : 100);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(LicenseMsg message);
    }
}
