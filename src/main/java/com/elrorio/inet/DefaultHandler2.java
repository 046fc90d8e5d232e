package com.elrorio.inet;

public class DefaultHandler2 extends AbstractCommandHandler implements MessageHandler, CommandRequest.Handler {
    private static final EventHandler2[] handlers = {
        new CommandGuard(),
        new DatagramListener(),
    };

    private static final String[] strings = {
            decodeString(stringToChars("")),         //0
            decodeString(stringToChars("")),   //1
    };

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(CommandRequest.class, this);
        attachAll(session, handlers);
    }

    public void handle(CommandRequest request) {
        Session session = request.getSession();
        try {
            Object source = ListingEncoder.release(request.getHandle(), session);
            if (source instanceof BatchSource) {
                ((BatchSource) source).close();
                sendSuccess(session, request.getId());
            } else {
                sendError(session, request.getId());
            }
        } finally {
            request.setHandled();
        }
    }

    protected void sendSuccess(final Session session, long requestId) {
        new KeyValueCommand(session, requestId,
            0, "", "").send();
    }

    protected void sendError(final Session session, long requestId) {
        new KeyValueCommand(session, requestId,
            4, strings[0],
                strings[1]).send();
    }

    private static char[] stringToChars(String s) {
        char[] buf = s.toCharArray();

        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ 's');
        }

        return buf;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = '*'; break;
                case 1: key = '\u000f'; break;
                case 2: key = '\u0019'; break;
                case 3: key = 'Q'; break;
                default: key = 's'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
        }

        return (new String(buf)).intern();
    }
}
