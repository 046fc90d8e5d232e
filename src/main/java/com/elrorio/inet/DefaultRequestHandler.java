package com.elrorio.inet;

public class DefaultRequestHandler extends AbstractDataBlockHandler
{
    private static final EventHandler2[] handlers = {
        new DataRequestHandler(),
        new DataReplyHandler(),
        new DataStatusHandler()
    };

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    @Override
    public void handle(BindEvent e)
    {
        Session s = e.getSession();
        s.bind(DataBlockRequest.class, this);
        attachAll(s, handlers);
    }

    @Override
    protected void sendSuccess(Session s, long l)
    {
        new KeyValueCommand(s, l, 1, "", "").send();
    }

    @Override
    protected void sendFailure(Session s, long l)
    {
        new KeyValueCommand(s, l, 4, strings[0], strings[1]).send();
    }

    private static char[] decodeChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 30);
        }
        return c;
    }

    private static String decodeString(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 33); break;
                case 1: t[v] = (char)(t[v] ^ 99); break;
                case 2: t[v] = (char)(t[v] ^ 58); break;
                case 3: t[v] = (char)(t[v] ^ 89); break;
                default: t[v] = (char)(t[v] ^ 30); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
