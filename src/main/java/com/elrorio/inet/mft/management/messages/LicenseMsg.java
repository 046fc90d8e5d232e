package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.NetworkInterfaceInfo;

public class LicenseMsg extends ManagerMsg {

    private final LicenseInfo license;
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo[] interfaces;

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
        return keys[0] + id;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((LicenseMsg$Handler)handler).handle(this);
    }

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
}
