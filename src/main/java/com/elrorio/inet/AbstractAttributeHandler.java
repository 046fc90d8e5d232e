package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileSystem;

public abstract class AbstractAttributeHandler
implements MessageHandler 
{

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    protected void attachAll(Session s, EventHandler2[] handlers)
    {
        int        i = 0;
        int handlersLen = handlers.length;

        while (i < handlersLen)
            attach(s, handlers[i++]);
    }

    // Registers the handler under its id and under each type it handles.
    protected void attach(Session s, EventHandler2 h)
    {
        s.setAttribute(new Integer(h.getId()), h);
        Class[] types = h.getTypes();
        int     typesLen = types.length;
        int     i = 0;

        while (i < typesLen)
            s.setAttribute(types[i++], h);
    }

    protected VirtualFileSystem getVfsSession(Session s)
    {
        return (VirtualFileSystem)
              s.getAttribute(strings[0]);
    }

    protected Account getAccount(Session s)
    {
        return (Account)
            s.getAttribute(strings[1]);
    }

    private static char[] decodeChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 94);
        }
        return c;
    }

    private static String decodeString(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 31); break;
                case 1: t[v] = (char)(t[v] ^ 24); break;
                case 2: t[v] = (char)(t[v] ^ 119); break;
                case 3: t[v] = (char)(t[v] ^ 74); break;
                default: t[v] = (char)(t[v] ^ 94); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
