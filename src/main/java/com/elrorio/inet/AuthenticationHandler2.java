package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationHandler2 extends EventCommandSupport
        implements MessageHandler, ContextHandler, EventSource, Identifiable2, Configurable, Lifecycle {

    public AuthenticationHandler2() {
        registerHandlers();
    }

    /** @calls
     *      #installCodecs
     *      #bindEvents
     */
    public void handle(BindEvent anEvent) {
        Session connection = anEvent.getSession();
        resetAttributes(connection);
        installCodecs(connection);
        bindEvents(connection);
    }

    public void forwardRequest(ContextRequest aCommand) {
        EventContext context = aCommand.getContext();
        String username = (String)context.getAttribute(USER_KEY);
        String password = (String)context.getAttribute(PASS_KEY);
        String token = (String)context.getAttribute(TOKEN_KEY);
        String key = username + password + token;
        Responder handler = (Responder)handlers.get(key);
        if (handler != null)
            aCommand.setResponder(handler);
    }

    /** @calls
     *      #prepareReply
     */
    public void onStringEvent(StringEvent anEvent) {
        Session connection = anEvent.getSession();
        try {
            ensureContext(connection);
            prepareReply(connection);

            String user = anEvent.getValue();

            if (isValidCredentials(user, (String)connection.getAttribute(PASS_KEY),
                    (String)connection.getAttribute(TOKEN_KEY))) {
                connection.setAttribute(USER_KEY, user);
                reply(connection, 200);
            } else
                reply(connection, 504);

        } catch (SessionException ex) {
            reply(connection, 530);
        } finally {
            anEvent.setHandled();
        }
    }

    /** @calls
     *      #prepareReply
     */
    public void handlePasswordRequest(NamedRequest2 anEvent) {
        Session connection = anEvent.getSession();
        try {
            ensureContext(connection);
            prepareReply(connection);

            String user = (String)connection.getAttribute(USER_KEY);
            String password = anEvent.getValue();

            if (isValidCredentials(user , password,
                    (String)connection.getAttribute(TOKEN_KEY)
            )) {
                connection.setAttribute(PASS_KEY, password);
                reply(connection, 200);
            } else
                reply(connection, 504);
        } catch (SessionException ex) {
            reply(connection, 530);
        } finally {
            anEvent.setHandled();
        }
    }

    /** @calls
     *      #prepareReply
     */
    public void handleTokenRequest(UppercaseParameterizedCommand anEvent) {
        Session connection = anEvent.getSession();
        try {
            ensureContext(connection);
            prepareReply(connection);

            String user = (String)connection.getAttribute(USER_KEY);
            String password = (String)connection.getAttribute(PASS_KEY);
            String token = anEvent.getKey();

            if (isValidCredentials(user, password, token)) {
                connection.setAttribute(TOKEN_KEY, token);
                reply(connection, 200);
            } else
                reply(connection, 504);
        } catch (SessionException ex) {
            reply(connection, 530);
        } finally {
            anEvent.setHandled();
        }
    }

    public void handle(NoParamEvent3 anEvent) {
        resetAttributes(anEvent.getSession());
    }

    protected void registerHandlers() {
        handlers.put(strings[7], new TextLineTransferFilter());
        handlers.put(strings[1], new TextLineTransferFilter(true));
        handlers.put(strings[4], new StreamTransfer());
        handlers.put(strings[6], new StreamTransfer(true));
        handlers.put(strings[5], new TextLineTransferFilter());
        handlers.put(strings[3], new TextLineTransferFilter(true));
        handlers.put(strings[0], new StreamTransfer());
        handlers.put(strings[2], new StreamTransfer(true));
    }

    protected void installCodecs(Session aConnection) {
        addCodecs(aConnection, DEFAULT_CODECS);
    }

    protected void bindEvents(Session aConnection) {
        aConnection.bind(ContextRequest.class, this);
        aConnection.bind(StringEvent.class, this);
        aConnection.bind(NamedRequest2.class, this);
        aConnection.bind(UppercaseParameterizedCommand.class, this);
        aConnection.bind(NoParamEvent3.class, this);
    }

    protected void resetAttributes(Session aConnection) {
        aConnection.setAttribute(USER_KEY, "");
        aConnection.setAttribute(PASS_KEY, "");
        aConnection.setAttribute(TOKEN_KEY, "");
    }

    protected void ensureContext(Session aConnection) throws SessionException {
        getAccount((EventContext)aConnection);
    }

    protected boolean isValidCredentials(String aUsername, String aPassword, String aToken) {
        String key = aUsername + aPassword + aToken;
        Object handler = handlers.get(key);
        return handler != null;
    }

    @Override
    protected void prepareReply(Session aSource) {
        new SessionBinder(aSource).bind();
    }

    protected final Map handlers = new HashMap();

    protected static final String USER_KEY = decode("");
    protected static final String PASS_KEY = decode("");
    protected static final String TOKEN_KEY = decode("");

    protected static final Codec2[] DEFAULT_CODECS = {
            new TextMessageCodec3(), new StatusCodec(), new StringPairMessageCodec(),
    };

    private static final String[] strings = {
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0x54;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x54; break;
                case 1 : key = 0x14; break;
                case 2 : key = 0x65; break;
                case 3 : key = 0xd; break;
                default: key = 0x54;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }

    private static String decode(String aString) {
        return xorDecode(toXorChars(aString));
    }
}
