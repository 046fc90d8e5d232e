package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Log message.
 */
public class LogMsg extends ManagerMsg {

    private final String log;

    public LogMsg(Session session, long id, String log) {
        super(session, id);
        Assert.notNull(log);
        this.log = log;
    }


    public String getLog() {
        return log;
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
        ((LogMsg$Handler)handler).handle(this);
    }

    private final static String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            chars[i] ^= ((i % 5) == 0 ? 119 : (i % 5) == 1 ? 78 : (i % 5) == 2 ? 68 : (i % 5) == 3 ? 7 : 127);
        }
        return new String(chars).intern();
    }
}
