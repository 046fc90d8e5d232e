/*
 * Session handler that runs a negotiation once a session with a supported protocol version starts,
 * and answers text requests by looking up a handler by name. On a SessionEvent it initializes
 * state, binds method handlers and events, fires a BindEvent and starts the handshake.
 * prepareSession stores the firstMatch of each pair of local and remote lists as a session
 * attribute, and the create methods read those attributes back to build the state, key and secret
 * objects for each direction. handle(TextDataCommand) grants at most one named request per
 * session, recorded through AUTH_ATTRIBUTE.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NegotiationHandler extends SessionHandler2 implements TransferTask, SessionListener {
    /**
     * Built in the static block; bindHandlers binds them after the instance's own handlers.
     */
    protected static final ExchangeMethod[] DEFAULT_HANDLERS;
    protected static final String AUTH_ATTRIBUTE;
    /**
     * Maps request names to the MessageListener that handle(TextDataCommand) runs for them.
     */
    private final Map handlers3 = new HashMap();
    private static final String[] ATTRIBUTE_NAMES;

    public NegotiationHandler(Class[] classes) {
        super(classes);
    }

    /**
     * Registering a name that is already present replaces its earlier listener.
     */
    public void registerHandler(String name, MessageListener listener) {
        Assert.notNull(name);
        Assert.notNull(listener);
        this.handlers3.put(name, listener);
    }

    /**
     * Removing a name that is not registered leaves the map unchanged.
     */
    public void unregisterHandler(String name) {
        this.handlers3.remove(name);
    }

    public MessageListener findHandler(String name) {
        return (MessageListener)this.handlers3.get(name);
    }

    /**
     * Returns the registered names as a new array; their order follows the HashMap and is not
     * fixed.
     */
    public String[] logMarker() {
        Collection names = this.handlers3.keySet();
        return (String[])((String[])names.toArray(new String[names.size()]));
    }

    /**
     * Runs only for a supported version, and the steps go in this order: state is initialized,
     * handlers and events are bound, and listeners hear BindEvent before the handshake starts. For
     * an unsupported version nothing is done and the event is not marked handled.
     */
    public void handle(SessionEvent event) {
        Session session = event.getSession();
        if (this.isSupportedVersion(session)) {
            this.initState(session);
            this.bindHandlers(session);
            this.bindEvents(session);
            (new BindEvent(this, session)).fire();
            this.startHandshake(session);
            event.setHandled();
        }

    }

    /**
     * A request is honored only while neither AUTH_ATTRIBUTE nor ATTRIBUTE_NAMES[4] is set on the
     * session. A known name sends a BinaryDataMessage echoing the text, runs the listener and then
     * sets AUTH_ATTRIBUTE, so later requests on that session go to showError with code 2; an
     * unknown name goes to showError with code 7 and leaves the attribute unset, so the session
     * can try again. The command is marked handled on every path.
     */
    public void handle(TextDataCommand command) {
        Session session = command.getSession();
        if (session.getAttribute(AUTH_ATTRIBUTE) == null && session.getAttribute(ATTRIBUTE_NAMES[4]) == null) {
            MessageListener listener = (MessageListener)this.handlers3.get(command.getText());
            if (listener != null) {
                (new BinaryDataMessage(session, command.getText())).send();
                listener.accept(session);
                session.setAttribute(AUTH_ATTRIBUTE, Boolean.TRUE);
            } else {
                this.showError(session, 7, ATTRIBUTE_NAMES[3]);
            }

            command.setHandled();
        } else {
            this.showError(session, 2, ATTRIBUTE_NAMES[2]);
            command.setHandled();
        }
    }

    /**
     * Accepts major version 2 with any minor, or exactly 1.99: 2.0 and 2.5 pass, 1.99 passes, 1.98
     * and 3.0 fail. A HandleException while reading the version counts as unsupported.
     */
    protected boolean isSupportedVersion(Session session) {
        try {
            ProtocolVersion version = BaseAttributes.getProtocolVersion(session);
            return 2 == version.getMajor() || version.getMajor() == 1 && version.getMinor() == 99;
        } catch (HandleException e) {
            return false;
        }
    }

    /**
     * This instance's own handlers are bound before DEFAULT_HANDLERS.
     */
    protected void bindHandlers(Session session) {
        this.bindMethods(session, this.handlers);
        this.bindMethods(session, DEFAULT_HANDLERS);
    }

    @Override
    protected void bindEvents(Session session) {
        // The inherited bindings are kept and TextDataCommand is added, so handle(TextDataCommand)
        // receives commands only after bindEvents has run for the session.
        super.bindEvents(session);
        session.bind(TextDataCommand.class, this);
    }

    /**
     * Both MultiKeyCommand attributes must already be on the session; a missing one fails with
     * NullPointerException at its first getter. Each category's choice is the firstMatch of the
     * local and remote lists, stored under its own attribute; the last two categories pass false
     * as the third argument where the others pass true.
     */
    @Override
    protected void prepareSession(Session session) {
        MultiKeyCommand remote = (MultiKeyCommand)session.getAttribute(ATTRIBUTE_NAMES[12]);
        MultiKeyCommand local = (MultiKeyCommand)session.getAttribute(ATTRIBUTE_NAMES[7]);
        // The create methods read these choices back: ATTRIBUTE_NAMES[1] and [5] for state, [0]
        // and [13] for keys, [6] and [8] for secrets.
        session.setAttribute(ATTRIBUTE_NAMES[9], firstMatch(local.getSecondaryKeyStrings(), remote.getSecondaryKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[10], firstMatch(local.getThirdKeyStrings(), remote.getThirdKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[1], firstMatch(local.getFourthKeyStrings(), remote.getFourthKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[5], firstMatch(local.getFifthKeyStrings(), remote.getFifthKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[0], firstMatch(local.getSixthKeyStrings(), remote.getSixthKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[13], firstMatch(local.getSeventhKeyStrings(), remote.getSeventhKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[6], firstMatch(local.getEighthKeyStrings(), remote.getEighthKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[8], firstMatch(local.getNinthKeyStrings(), remote.getNinthKeyStrings(), true));
        session.setAttribute(ATTRIBUTE_NAMES[11], firstMatch(local.getTenthKeyStrings(), remote.getTenthKeyStrings(), false));
        session.setAttribute(ATTRIBUTE_NAMES[14], firstMatch(local.getEleventhKeyStrings(), remote.getEleventhKeyStrings(), false));
    }

    @Override
    protected KeyExchangeResult createLocalState(Session session) {
        // Reads the choice stored by prepareSession under ATTRIBUTE_NAMES[1], so prepareSession
        // must run first. The algorithm's key size and block size set how many bytes deriveKey
        // produces for the values tagged C and A; the remote side uses D and B, so each direction
        // and role asks for its own derived value.
        String name = (String)session.getAttribute(ATTRIBUTE_NAMES[1]);
        KexAlgorithm algorithm = (KexAlgorithm)this.requestRegistry.get(name);
        return algorithm.encrypt(this.deriveKey(session, algorithm.getKeySize(), 'C'), this.deriveKey(session, algorithm.getBlockSize(), 'A'));
    }

    @Override
    protected KeyExchangeResult createRemoteState(Session session) {
        // Mirrors createLocalState with ATTRIBUTE_NAMES[5] and decrypt, and derived values tagged
        // D and B.
        String name = (String)session.getAttribute(ATTRIBUTE_NAMES[5]);
        KexAlgorithm algorithm = (KexAlgorithm)this.requestRegistry.get(name);
        return algorithm.decrypt(this.deriveKey(session, algorithm.getKeySize(), 'D'), this.deriveKey(session, algorithm.getBlockSize(), 'B'));
    }

    @Override
    protected CipherResult createLocalKey(Session session) {
        // Looks up the CipherAlgorithm in eventRegistry by the choice under ATTRIBUTE_NAMES[0] and
        // sizes the value tagged E by getLimit.
        String name = (String)session.getAttribute(ATTRIBUTE_NAMES[0]);
        CipherAlgorithm algorithm = (CipherAlgorithm)this.eventRegistry.get(name);
        return algorithm.create(this.deriveKey(session, algorithm.getLimit(), 'E'));
    }

    @Override
    protected CipherResult createRemoteKey(Session session) {
        // Differs from createLocalKey only in the attribute read, ATTRIBUTE_NAMES[13], and the tag
        // F passed to deriveKey.
        String name = (String)session.getAttribute(ATTRIBUTE_NAMES[13]);
        CipherAlgorithm algorithm = (CipherAlgorithm)this.eventRegistry.get(name);
        return algorithm.create(this.deriveKey(session, algorithm.getLimit(), 'F'));
    }

    @Override
    protected Compressor createLocalSecret(Session session) {
        // No derived value is used here: the MacAlgorithm chosen under ATTRIBUTE_NAMES[6] builds
        // the local Compressor on its own, while createRemoteSecret reads ATTRIBUTE_NAMES[8] and
        // calls createRemote instead.
        String name = (String)session.getAttribute(ATTRIBUTE_NAMES[6]);
        MacAlgorithm algorithm = (MacAlgorithm)this.responseRegistry.get(name);
        return algorithm.createLocal();
    }

    @Override
    protected Compressor createRemoteSecret(Session session) {
        String name = (String)session.getAttribute(ATTRIBUTE_NAMES[8]);
        MacAlgorithm algorithm = (MacAlgorithm)this.responseRegistry.get(name);
        return algorithm.createRemote();
    }
    /**
     * One-character inputs are XORed with 94 before decodeString runs.
     */
    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 94);
        }

        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String decodeString(char[] chars) {
        // Works on the array in place; keys repeat every five characters and the result is
        // interned.
        int length = chars.length;
        char[] result = chars;

        for(int i = 0; length > i; ++i) {
            int key;
            char[] container = result;
            int index = i;
            char currentChar = container[index];
            switch(i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 94;
            }

            container[index] = (char)(currentChar ^ key);
        }

        return (new String(result)).intern();
    }


    static {
        // AUTH_ATTRIBUTE and ATTRIBUTE_NAMES are filled before DEFAULT_HANDLERS, and all three
        // exist before any instance method reads them.
        AUTH_ATTRIBUTE = decodeString(decodeChars(""));
        ATTRIBUTE_NAMES = new String[]{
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
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))

        };
        // The two default handlers are single shared instances, bound into every session that
        // bindHandlers runs for.
        DEFAULT_HANDLERS = new ExchangeMethod[]{new HostKeyAlgorithmHandler(), new CipherHandler()};
    }
}
