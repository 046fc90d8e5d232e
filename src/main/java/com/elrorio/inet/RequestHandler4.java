package com.elrorio.inet;


import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestHandler4 extends CommonEventContext implements RouteRequestProcessor, SessionEventHandler, SessionEventListener {

    protected final int channelId;
    protected final Logger logger;

    public RequestHandler4(int channelId) {
        this.channelId = channelId;
        logger = Logger.getLogger(strings[2]);
    }

    public boolean process(RouteRequest request, EventContext context) throws Request.RequestException {
        Session session = request.getSession();
        if (!matchesChannel(request.getChannelId())) {
            return false;
        } else {
            initialize(session);
            bindEvents(session);
            (new BindEvent(this, session)).fire();
            ParameterMapMessage paramMap = new ParameterMapMessage(session, channelId, new HashMap());
            paramMap.send();
            return true;
        }
    }

    public void handle(IncomingEvent event) {
        Session session = event.getSession();
        try {
            ListingEncoder.get(session).send((PendingMessage) event.getMessage());
            (new MessageSentEvent(session, event.getMessage())).fire();
            event.setHandled();
        } catch (Throwable cause) {
            logFailure(cause);
            session.close();
        }
    }

    public void handle(InboundMessageEvent event) {
        Session session = event.getSession();
        try {
            PendingMessage command = ListingEncoder.get(session).receive(session);
            (new MessageReceivedEvent(session, command)).fire();
            event.setMessage(command);
        } catch (Throwable cause) {
            logError(cause);
            session.close();
        }
    }

    protected boolean matchesChannel(int channelId) {
        return channelId == this.channelId;
    }

    protected void attachHandler(Session session) {
        ListingEncoder.attach(new MessageChannel2(), session);
    }

    protected void initialize(Session session) throws Request.RequestException {
        attachHandler(session);
        bindHandler(session, RequestHandler4.handler);
        ListingEncoder.attach(session.post(new TransferLimitsRequest()).getTransferLimits(), session);
    }

    protected void bindHandler(Session session, EventHandler2 handler) {
        session.setAttribute(Integer.valueOf(handler.getId()), handler);
        Class types[] = handler.getTypes();
        for (int i = 0; i < types.length; i++)
            session.setAttribute(types[i], handler);

    }

    protected void bindEvents(Session session) {
        session.bind(InboundMessageEvent.class, this);
        session.bind(IncomingEvent.class, this);
    }

    private void logFailure(Throwable cause) {
        if (!logger.isLoggable(Level.FINE))
            return;
        else {
            logger.log(Level.FINE, strings[1], cause);
            return;
        }
    }

    private void logError(Throwable cause) {
        if (!logger.isLoggable(Level.FINE))
            return;
        else {
            logger.log(Level.FINE, strings[0], cause);
            return;
        }
    }

    private static final DefaultHandler handler = new DefaultHandler();
    private static final String[] strings = new String[] {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};

    private static char[] xorChars(String s) {
        char[] enc = s.toCharArray();
        if (enc.length == 1)
            enc[0] ^= 0x5a;
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorString(char[] enc) {
        int len = enc.length;
        for (int i = 0; i < len; i++)
            switch (i % 5) {
            case 0: // '\0'
                enc[i] ^= 0x79;
                break;

            case 1: // '\001'
                enc[i] ^= 0x7d;
                break;

            case 2: // '\002'
                enc[i] ^= 0x7d;
                break;

            case 3: // '\003'
                enc[i] ^= 0x3c;
                break;

            case 4: // '\004'
                enc[i] ^= 0x5a;
                break;
            }

        return new String(enc).intern();
    }

}
