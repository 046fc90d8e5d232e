/*
 * Runs a per-session key exchange and moves messages through the session state stored under
 * HANDLER_ATTR. initState installs that state and bindEvents registers this handler for each event
 * class; outgoing messages are written and incoming ones read through the state. A MultiKeyCommand
 * marks the exchange active, opens a queue and runs the selected listeners. UpdateMessage values
 * feed deriveKey. A FlagCommand installs new local and remote objects, clears the exchange
 * attributes and resends what was queued. Shared steps synchronize on the Session object, and
 * subclasses supply prepareSession and the six factory methods.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SessionHandler2 extends AbstractCommandHandler implements TransferTask, InboundEventHandler, Visitor, FlagVisitor, UpdateHandler, SessionEventHandler, SessionEventListener, MessageVisitor, IndexedEventHandler, ByteArrayEventHandler, CodedVisitor, CloseHandler {

    protected static final int STAGE_TWO  = 2;
    protected static final int STAGE_ZERO = 0;

    /**
     * Session attribute keys: ACTIVE_ATTR marks a running exchange, PENDING_ATTR holds the
     * handshake sent by startHandshake, PENDING_LIST_ATTR the queued messages, and KEY_ATTR,
     * IV_ATTR, DERIVER_ATTR and SESSION_ID_ATTR the inputs of deriveKey.
     */
    protected static final String HANDLER_ATTR      = decodeString(decodeChars(""));
    protected static final String ACTIVE_ATTR       = decodeString(decodeChars(""));
    protected static final String PENDING_ATTR      = decodeString(decodeChars(""));
    protected static final String REQUEST_ATTR      = decodeString(decodeChars(""));
    protected static final String REMOTE_KEY_ATTR   = decodeString(decodeChars(""));
    protected static final String LOCAL_KEY_ATTR    = decodeString(decodeChars(""));
    protected static final String REMOTE_NAME_ATTR  = decodeString(decodeChars(""));
    protected static final String LOCAL_NAME_ATTR   = decodeString(decodeChars(""));
    protected static final String ROLE_ATTR         = decodeString(decodeChars(""));
    protected static final String SECRET_ATTR       = decodeString(decodeChars(""));
    protected static final String CIPHER_ATTR       = decodeString(decodeChars(""));
    protected static final String DIGEST_ATTR       = decodeString(decodeChars(""));
    protected static final String SALT_ATTR         = decodeString(decodeChars(""));
    protected static final String NONCE_ATTR        = decodeString(decodeChars(""));
    protected static final String KEY_ATTR          = decodeString(decodeChars(""));
    protected static final String IV_ATTR           = decodeString(decodeChars(""));
    protected static final String SESSION_ID_ATTR   = decodeString(decodeChars(""));
    protected static final String DERIVER_ATTR      = decodeString(decodeChars(""));
    protected static final String PENDING_LIST_ATTR = decodeString(decodeChars(""));

    /**
     * Single characters passed to deriveKey as the mark byte, so each mark gives the digest a
     * different input.
     */
    protected static final char MARK_X = 'A';
    protected static final char MARK_Y = 'B';
    protected static final char MARK_Z = 'C';
    protected static final char MARK_A = 'D';
    protected static final char MARK_B = 'E';
    protected static final char MARK_C = 'F';

    /**
     * Named choices whose key arrays go into the handshake built by createHandshakeMessage.
     * inboundRegistry and outboundRegistry also supply the listeners run in
     * visit(MultiKeyCommand).
     */
    protected final OrderedMap   outboundRegistry = new OrderedMap();
    protected final OrderedMap   inboundRegistry  = new OrderedMap();
    protected final OrderedMap   requestRegistry  = new OrderedMap();
    protected final OrderedMap   responseRegistry = new OrderedMap();
    protected final OrderedMap   eventRegistry    = new OrderedMap();
    protected final List         enabledNames     = new ArrayList();
    /**
     * Message classes that may still be written while an exchange is active. Arrays.asList wraps
     * the constructor's array rather than copying it, so later writes into that array change which
     * classes pass.
     */
    protected final List         acceptedClasses;
    protected final Logger       log;

    protected static final ExchangeMethod[] handlers =
        new ExchangeMethod[] {
            new HandshakeCodec(),
            new SimpleMessageCodec(),
            new ConnectCodec(),
            new ConnectionCodec(),
            new DisconnectCodec(),
            new UpdateCodec(),
    };

    private static final String messages[] =
        new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public SessionHandler2(Class acceptedClasses[]) {
        this.acceptedClasses = Arrays.asList(acceptedClasses);
        log = Logger.getLogger(messages[7]);
    }

    public String[] getOutboundNames() {
        return (outboundRegistry.getKeyArray());
    }

    public void setOutboundNames(String names[]) {
        outboundRegistry.setKeys(names);
    }

    public void addOutbound(String name, MessageListener listener) {
        outboundRegistry.put(name, listener);
    }

    public void removeOutbound(String name) {
        outboundRegistry.remove(name);
    }

    public String[] getInboundNames() {
        return (inboundRegistry.getKeyArray());
    }

    public void setInboundNames(String names[]) {
        inboundRegistry.setKeys(names);
    }

    public void addInbound(String name, MessageListener listener) {
        inboundRegistry.put(name, listener);
    }

    public void removeInbound(String name) {
        inboundRegistry.remove(name);
    }

    public String[] getRequestNames() {
        return (requestRegistry.getKeyArray());
    }

    public void setRequestNames(String names[]) {
        requestRegistry.setKeys(names);
    }

    public void addRequest(String name, KexAlgorithm algorithm) {
        requestRegistry.put(name, algorithm);
    }

    public void removeRequest(String name) {
        requestRegistry.remove(name);
    }

    public String[] getResponseNames() {
        return (responseRegistry.getKeyArray());
    }

    public void setResponseNames(String names[]) {
        responseRegistry.setKeys(names);
    }

    public void addResponse(String name, MacAlgorithm algorithm) {
        responseRegistry.put(name, algorithm);
    }

    public void removeResponse(String name) {
        responseRegistry.remove(name);
    }

    public String[] getEventNames() {
        return (eventRegistry.getKeyArray());
    }

    public void setEventNames(String names[]) {
        eventRegistry.setKeys(names);
    }

    public void addEvent(String name, CipherAlgorithm algorithm) {
        eventRegistry.put(name, algorithm);
    }

    public void removeEvent(String name) {
        eventRegistry.remove(name);
    }

    /**
     * Returns a new array, so callers cannot change the list through it; setEnabledNames replaces
     * the whole list.
     */
    public String[] getEnabledNames() {
        return ((String[])enabledNames.toArray(new String[enabledNames.size()]));
    }

    public void setEnabledNames(String names[]) {
        enabledNames.clear();
        enabledNames.addAll(Arrays.asList(names));
    }

    /**
     * Writes an outgoing message through the session state and then fires MessageSentEvent,
     * holding the session lock so this cannot interleave with the synchronized start or end of an
     * exchange. Any failure is logged and closes the session. The event is marked handled in every
     * case, including the return after queuing.
     */
    public void handle(IncomingEvent event) {
        Session session;

        session = event.getSession();
        try {
            synchronized (session) {
                // While a key exchange is active, messages of other classes are queued.
                if (session.getAttribute(ACTIVE_ATTR) != null && !acceptedClasses.contains(event.getMessage().getClass())) {
                    // Messages queued here are sent again by flushPending once a FlagCommand ends
                    // the exchange.
                    addPending(event.getMessage());
                    if (!stopEarly) return;
                }
                ((SessionState2)session.getAttribute(HANDLER_ATTR)).writeMessage((PendingMessage)event.getMessage());
                new MessageSentEvent(session, event.getMessage()).fire();
            }
        } catch (Throwable throwable) {
            logThrowable(throwable);
            session.close();
        } finally {
            event.setHandled();
        }
    }

    /**
     * Reads the next message through the session state, announces it with MessageReceivedEvent and
     * stores it on the event. A failure is logged and closes the session; unlike the outgoing
     * path, this method does not mark the event handled.
     */
    public void handle(InboundMessageEvent event) {
        Session session;
        PendingMessage request;

        session = event.getSession();
        try {
            request = ((SessionState2)session.getAttribute(HANDLER_ATTR)).readMessage(session);
            new MessageReceivedEvent(session, request).fire();
            event.setMessage(request);
        } catch (Throwable throwable) {
            logFailure(throwable);
            session.close();
        }
    }

    public void onDisconnect(DisconnectEvent event) {
        Session session;

        session = event.getSession();
        
        logMarker();
        session.close();
    }

    /**
     * Sends a handshake on connect unless an exchange is already active.
     */
    public void onConnect(ConnectEvent2 event) {
        Session session = event.getSession();
        if (session.getAttribute(ACTIVE_ATTR) == null) startHandshake(session);
        event.setHandled();
    }

    /**
     * Under the session lock, refuses a second exchange with error 2. Otherwise it marks the
     * session active, creates the queue, stores the command and its encoding as the second bytes,
     * and sends this side's handshake only if PENDING_ATTR shows none was sent yet. For example,
     * after onConnect has already sent one, no second handshake goes out.
     */
    public void visit(MultiKeyCommand command) {
        Session session = command.getSession();
        synchronized (session) {
            if (session.getAttribute(ACTIVE_ATTR) != null) {
                showError(session, 2, messages[5]);
                command.setHandled();
                return;
            }
            session.setAttribute(ACTIVE_ATTR, Boolean.TRUE);
            session.setAttribute(PENDING_LIST_ATTR, new LinkedList());
            session.setAttribute(REQUEST_ATTR, command);
            SessionAttributes2.setSecondBytes(session, encodeHandshake(command));

            if (session.getAttribute(PENDING_ATTR) == null) startHandshake(session);
        }

        try {
            // prepareSession runs before the listener lookups, which read LOCAL_KEY_ATTR and
            // REMOTE_KEY_ATTR from the session. If a lookup yields no listener, the call throws
            // and is reported as error 3.
            prepareSession(session);
            ((MessageListener)inboundRegistry.get((String)session.getAttribute(LOCAL_KEY_ATTR))).accept(session);
            ((MessageListener)outboundRegistry.get((String)session.getAttribute(REMOTE_KEY_ATTR))).accept(session);
        } catch (Exception exception) {
            logError(exception);
            showError(session, 3, messages[6]);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Completes an exchange, or reports error 2 when none is active.
     */
    public void visit(FlagCommand command) {
        Session session;
        KeyExchangeResult localState, remoteState;
        CipherResult localKey, remoteKey;
        Compressor localSecret, remoteSecret;
        SessionState2 state;

        session = command.getSession();
        if (session.getAttribute(ACTIVE_ATTR) == null) {
            showError(session, 2, messages[5]);
            command.setHandled();
        } else {
            try {
                // Local objects are created and installed before the FlagCommand is sent. Remote
                // ones are created first but installed only after the send, so the send happens
                // with the new local objects and the previous remote ones.
                localState = createLocalState(session);
                localKey = createLocalKey(session);
                localSecret = createLocalSecret(session);
                state = (SessionState2)session.getAttribute(HANDLER_ATTR);
                state.setLocalState(localState);
                state.setLocalKey(localKey);
                state.setLocalSecret(localSecret);

                remoteState = createRemoteState(session);
                remoteKey = createRemoteKey(session);
                remoteSecret = createRemoteSecret(session);

                new FlagCommand(session).send();

                state.setRemoteState(remoteState);
                state.setRemoteKey(remoteKey);
                state.setRemoteSecret(remoteSecret);

                // ACTIVE_ATTR is removed before flushPending, so the session no longer counts as
                // in an exchange when queued messages are sent. SESSION_ID_ATTR is kept, so later
                // exchanges keep the first id.
                synchronized (session) {
                    session.removeAttribute(ACTIVE_ATTR);
                    session.removeAttribute(PENDING_ATTR);
                    session.removeAttribute(REQUEST_ATTR);
                    session.removeAttribute(KEY_ATTR);
                    session.removeAttribute(IV_ATTR);
                    session.removeAttribute(DERIVER_ATTR);
                    flushPending(session);
                }
            } catch (Exception exception) {
                logHandleFailure(exception);
                showError(session, 11, messages[8]);
            } finally {
                command.setHandled();
            }
        }
    }

    /**
     * Ignored outside an active exchange. The hash becomes the session id only the first time; the
     * secret, hash and deriver replace the values read by deriveKey and expandKey.
     */
    public void onUpdate(UpdateMessage message) {
        Session session = message.getSession();
        if (session.getAttribute(ACTIVE_ATTR) == null) return;

        try {
            if (session.getAttribute(SESSION_ID_ATTR) == null) {
                session.setAttribute(SESSION_ID_ATTR, message.getHash());
                SessionAttributes2.setThirdBytes(session, message.getHash());
            }

            session.setAttribute(KEY_ATTR, message.getSecret());
            session.setAttribute(IV_ATTR, message.getHash());
            session.setAttribute(DERIVER_ATTR, message.getDeriver());
        } catch (Exception exception) {
            logHandleFailure(exception);
            showError(session, 11, messages[8]);
        }
    }

    public void onByteMessage(final ByteArrayPacket message) {
        message.setHandled();
    }

    public void handle(final IndexedDataMessage message) {
        message.getSession().close();
        message.setHandled();
    }

    public void handle(final ByteArrayEvent event) {
        event.setHandled();
    }

    /**
     * Answers the command with a LongIdEventB carrying the same id.
     */
    public void onCodedData(CodedDataCommand command) {
        Session session;

        session = command.getSession();
        new LongIdEventB(session, command.getId()).send();
        command.setHandled();
    }

    /**
     * Must run before any message passes through, since every read and write casts the
     * HANDLER_ATTR value to SessionState2.
     */
    protected void initState(Session session) {
        SessionState2 state;

        state = new SessionState2();
        session.setAttribute(HANDLER_ATTR, state);
    }

    protected void bindEvents(Session session) {
        session.bind(ConnectEvent2.class, this);
        session.bind(MultiKeyCommand.class, this);
        session.bind(FlagCommand.class, this);
        session.bind(UpdateMessage.class, this);
        session.bind(IncomingEvent.class, this);
        session.bind(InboundMessageEvent.class, this);
        session.bind(ByteArrayPacket.class, this);
        session.bind(IndexedDataMessage.class, this);
        session.bind(ByteArrayEvent.class, this);
        session.bind(CodedDataCommand.class, this);
        session.bind(DisconnectEvent.class, this);
    }

    /**
     * Sends the handshake before recording it in PENDING_ATTR, then stores its encoding as the
     * first bytes; visit(MultiKeyCommand) checks PENDING_ATTR to avoid sending a second one.
     */
    protected void startHandshake(Session session) {
        MultiKeyCommand request;

        request = createHandshakeMessage(session);
        request.send();
        session.setAttribute(PENDING_ATTR, request);
        SessionAttributes2.setFirstBytes(session, encodeHandshake(request));
    }

    /**
     * The request, event, response and enabled name arrays are each passed twice, so both slots of
     * each pair carry the same order.
     */
    protected MultiKeyCommand createHandshakeMessage(Session session) {
        return new MultiKeyCommand(session,
                                   getOutboundNames(),
                                   getInboundNames(),
                                   getRequestNames(),
                                   getRequestNames(),
                                   getEventNames(),
                                   getEventNames(),
                                   getResponseNames(),
                                   getResponseNames(),
                                   getEnabledNames(),
                                   getEnabledNames(),
                                   false,
                                   0L);
    }

    protected abstract void prepareSession(Session session);

    /**
     * Returns the first entry of thisChoice that also appears in thatChoice, so thisChoice sets
     * the preference order. With stopEarly false, thisChoice {a, b, c} and thatChoice {c, b} give
     * b. With no match it throws IllegalArgumentException if rejectable is true, and otherwise
     * returns an empty string.
     */
    protected String firstMatch(String thisChoice[], String thatChoice[], boolean rejectable) {
        List thisList;
        boolean breakEarly;
        int i;

        breakEarly = stopEarly;
        thisList = Arrays.asList(thatChoice);
        for (i = 0; i < thisChoice.length; i++) {
            if (thisList.contains(thisChoice[i])) return (thisChoice[i]);
            if (breakEarly) break;
        }

        if (rejectable) throw new IllegalArgumentException(messages[4]);

        return ("");
    }

    protected abstract KeyExchangeResult createLocalState(Session session);
    protected abstract KeyExchangeResult createRemoteState(Session session);
    protected abstract CipherResult createLocalKey(Session session);
    protected abstract CipherResult createRemoteKey(Session session);
    protected abstract Compressor createLocalSecret(Session session);
    protected abstract Compressor createRemoteSecret(Session session);

    /**
     * Hashes KEY_ATTR, IV_ATTR, the mark byte and SESSION_ID_ATTR with the stored deriver, grows a
     * short digest through expandKey, then keeps the first byteCount bytes. A 20-byte digest with
     * byteCount 32 grows to 40 bytes and is cut to 32; a 32-byte digest with byteCount 16 keeps
     * its first 16. onUpdate must have set all four attributes first.
     */
    protected byte[] deriveKey(Session session, int byteCount, char mark) {
        KeyDeriver deriver;
        byte[] result;
        boolean breakEarly;

        breakEarly = stopEarly;
        deriver = (KeyDeriver)session.getAttribute(DERIVER_ATTR);
        deriver.reset();
        deriver.update((byte[])session.getAttribute(KEY_ATTR));
        deriver.update((byte[])session.getAttribute(IV_ATTR));
        // The char is cast to byte, so only its low eight bits enter the hash; every MARK constant
        // fits in them.
        deriver.update((byte)mark);
        deriver.update((byte[])session.getAttribute(SESSION_ID_ATTR));

        result = deriver.digest();
        if (result.length < byteCount) result = expandKey(session, byteCount, result);

        byte bytes[] = new byte[byteCount];
        System.arraycopy(result, 0, bytes, 0, bytes.length);
        if (AbstractEvent.counter != 0) stopEarly = !breakEarly;
        return (bytes);
    }

    /**
     * Each round resets the deriver, hashes KEY_ATTR, IV_ATTR and every byte produced so far, and
     * appends the digest. A 20-byte start becomes 40, then 60 bytes, until byteCount is reached,
     * unless stopEarly ends the loop after one round.
     */
    protected byte[] expandKey(Session session, int byteCount, byte[] targetKey) {
        KeyDeriver deriver;
        ByteArrayOutputStream output;
        boolean breakEarly;

        breakEarly = stopEarly;
        deriver = (KeyDeriver)session.getAttribute(DERIVER_ATTR);
        deriver.reset();
        output = new ByteArrayOutputStream();

        try {
            output.write(targetKey);

            while (output.size() < byteCount) {
                deriver.reset();
                deriver.update((byte[])session.getAttribute(KEY_ATTR));
                deriver.update((byte[])session.getAttribute(IV_ATTR));
                deriver.update(output.toByteArray());
                output.write(deriver.digest());

                if (breakEarly) break;
            }
            return (output.toByteArray());
        } catch (Exception exception) {
            // ByteArrayOutputStream.write(byte[]) declares IOException, so any exception here is
            // rethrown unchecked.
            throw new RuntimeException(exception);
        }
    }

    /**
     * Serializes a handshake as the HandshakeCodec id followed by the codec's own output; 100 is
     * only the starting buffer size. startHandshake stores this result as the first bytes, and
     * visit(MultiKeyCommand) as the second bytes.
     */
    protected byte[] encodeHandshake(MultiKeyCommand handshake) {
        Buffer buffer;
        BufferOutputStream output;
        HandshakeCodec codec;

        buffer = new Buffer(100);
        output = new BufferOutputStream(buffer);
        codec = new HandshakeCodec();
        try {
            BooleanCodec.write(codec.getId(), output);
            codec.write(handshake, output);
            return (buffer.toByteArray());
        } catch (Exception exception) {
            logException(exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * The list exists only between visit(MultiKeyCommand) and flushPending, so a call outside that
     * window finds no list.
     */
    protected void addPending(PendingMessage message) {
        Session session;

        session = message.getSession();
        synchronized (session) {
            ((List)session.getAttribute(PENDING_LIST_ATTR)).add(message);
        }
    }

    protected void flushPending(Session session) {
        List list;
        boolean breakEarly;

        breakEarly = stopEarly;
        synchronized (session) {
            list = ((List)session.getAttribute(PENDING_LIST_ATTR));;
            session.removeAttribute(PENDING_LIST_ATTR);

            // The queue is already detached from the session, and the messages go out in the order
            // they were added; when stopEarly is set, only the first is sent.
            for (int i = 0; i < list.size(); i++) {
             ((PendingMessage)list.get(i)).send();

             if (breakEarly) break;
            }
        }
    }

    /**
     * Each log helper returns early unless FINE is enabled and logs its own table message, so
     * failures reach the log only at FINE.
     */
    private void logThrowable(Throwable throwable) {
        if (!log.isLoggable(Level.FINE)) return;
        log.log(Level.FINE, messages[9], throwable);
    }

    private void logFailure(Throwable throwable) {
        if (!log.isLoggable(Level.FINE)) return;
        log.log(Level.FINE, messages[2], throwable);
    }

    private void logException(Exception exception) {
        if (!log.isLoggable(Level.FINE)) return;
        log.log(Level.FINE, messages[3], exception);
    }

    private void logMarker() {
        if (!log.isLoggable(Level.FINE)) return;
        log.log(Level.FINE, messages[1]);
    }

    private void logError(Exception exception) {
        if (!log.isLoggable(Level.FINE)) return;
        log.log(Level.FINE, messages[10], exception);
    }

    private void logHandleFailure(Exception exception) {
        if (!log.isLoggable(Level.FINE)) return;
        log.log(Level.FINE, messages[0], exception);
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String string) {
        char chars[];

        chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }

        return (chars);
    }

    /**
     * XORs each char in place with a key picked by index modulo 5, so index 6 uses 38, and interns
     * the result so equal texts share one String.
     */
    private static String decodeString(char[] encrypted) {
        char chars[];
        int localLength, i;
        char key;

        chars = encrypted;
        for (i = 0, localLength = chars.length; i < localLength; i++) {
            switch(i % 5) {
                case 0: key = 2;  break;
                case 1: key = 38; break;
                case 2: key = 44; break;
                case 3: key = 26; break;
                default: key = 75;
            }
            chars[i] ^= key;
        }

        return (new String(chars).intern());
    }

}
