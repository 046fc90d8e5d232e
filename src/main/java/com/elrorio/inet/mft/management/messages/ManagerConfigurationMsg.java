package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ManagerConfigurationMsg extends ManagerMsg {

    private final ManagerConfiguration configuration;

    public ManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }


    public ManagerConfiguration getConfiguration() {
        return configuration;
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
        ((ManagerConfigurationMsg.Handler)handler).handle(this);
    }

    private final static String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            chars[i] ^= ((i % 5) == 0 ? 63 : (i % 5) == 1 ? 68 : (i % 5) == 2 ? 10 : (i % 5) == 3 ? 107 : 86);
        }
        return new String(chars).intern();
    }
}
