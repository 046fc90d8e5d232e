package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionHandler
extends CommonEventContext
implements  MessageListener, RequestContextListener {

    protected static final SessionKey sessionKey = new SessionKey();

    protected final MessageChannel2 resolver = new MessageChannel2();
    protected final Logger logger;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    public ConnectionHandler() {
        logger = Logger.getLogger(
                strings[2]);
    }

    public boolean accept(Session s)
    {
        bindEvents(s);

        return true;
    }

    public void handle(RequestContext2 rc) 
    {
        Session s = rc.getSession();
        new BindEvent(this, s) .fire();

        s.setAttribute(Integer.valueOf(sessionKey.getId()), sessionKey);

        try {

            IntParamEvent event = (IntParamEvent)resolver.receive(s);
            new MessageReceivedEvent(s, event) .fire();
            dispatch(s, event);
            rc.setHandled();

        } catch (Exception exception) { 
            logError(exception); 
            s.close();
        }
    }

    protected void bindEvents(Session s) {
        s.bind(RequestContext2.class, this);
    }

    // Tries each route from the event's count down to 1 until one is handled.
    protected void dispatch(Session s, IntParamEvent e) 
          throws Exception
    {
        int count = e.getCount();

        while (count > 0) {
            try {

                post(new RouteRequest(s, count));
                return;

            } catch (Request.RequestNotHandledException e1) { count--; }
        }

        throw new Exception(
                strings[1]+e.getCount());
    }

    private void logError(Exception exception) 
    {
        boolean isMinorError = logger.isLoggable(
                Level.FINE);

        if (!isMinorError)
            return;


        logger.log(Level.FINE, 
                strings[0], 
                exception);
    }

    private static char[] decodeChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 36);
        }
        return c;
    }

    private static String decodeString(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 54); break;
                case 1: t[v] = (char)(t[v] ^ 30); break;
                case 2: t[v] = (char)(t[v] ^ 32); break;
                case 3: t[v] = (char)(t[v] ^ 87); break;
                default: t[v] = (char)(t[v] ^ 36); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
