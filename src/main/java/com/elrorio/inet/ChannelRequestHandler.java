/*
 * Serves channel requests for a session. On binding, it registers itself for DataEvent and then
 * attaches three fixed request handlers. Each request is answered with a single KeyValueCommand
 * that carries either empty text or two fixed strings.
 */
package com.elrorio.inet;

public class ChannelRequestHandler extends RequestHandlerBase
{

    @Override
    public void handle(BindEvent event)
    {
        Session session = event.getSession();
        // This handler is registered for DataEvent before the shared handlers are bound to the
        // same session.
        session.bind(DataEvent.class, this);
        bindHandlers(session, handlers);
    }

    @Override
    protected void replyEmpty(Session session, long l)
    {
        // The empty reply passes l through unchanged with code 1 and empty key and value.
        KeyValueCommand cmd = new KeyValueCommand(session, l, 1, "", "");

        cmd.send();
    }

    @Override
    protected void replyWithMessage(Session session, long l)
    {
        // The message reply passes l through with code 4 and the two fixed strings.
        KeyValueCommand cmd = new KeyValueCommand(session, l, 4, strings[0], strings[1]);

        cmd.send();
    }

    private static final String strings[] = {
        xorChars(xorChars("")), xorChars(xorChars(""))
    };
    /**
     * The array is static, so every session bound by any instance of this class shares the same
     * three handler objects.
     */
    private static final EventHandler2 handlers[] = {
        new LeadingRequestHandler(), new MiddleRequestHandler(), new TrailingRequestHandler()
    };

    private static char[] xorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x4e);
        return chars;
    }

    private static String xorChars(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 19 : j % 5 == 1 ? 70 : j % 5 == 2 ? 40 : j % 5 == 3 ? 36 : 78));

        return (new String(result)).intern();
    }

}
