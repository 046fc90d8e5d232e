package com.elrorio.inet;

/**
 * The transport of the SSH server (RFC 4253): the algorithms it offers (key exchanges, host keys,
 * ciphers, MACs, compressions) and the services it starts on request (user authentication). It
 * chooses as a server does: the first algorithm of the client's list that it supports; it sends with
 * the server-to-client keys and reads with the client-to-server ones.
 */
public class AlgorithmHandler extends NegotiationHandler {
    private static final Object CHOSEN = new Object();
    private static final int KEX = 0, HOST_KEY = 1, CIPHER_IN = 2, CIPHER_OUT = 3, MAC_IN = 4, MAC_OUT = 5,
            COMPRESSION_IN = 6, COMPRESSION_OUT = 7;

    public AlgorithmHandler(TransportSettings settings) {
        super(settings.getAcceptedClasses());
        bind(BindEvent.class, new RsaSignatureHandler(settings.getProvider()));
    }

    public void addHostKey(String name, HostKey hostKey) {
        addInbound(name, hostKey);
    }

    /** Adds a key exchange, cipher, MAC or compression algorithm under its name. */
    public void addAlgorithm(String name, Object algorithm) {
        if (algorithm instanceof MessageListener) addOutbound(name, (MessageListener) algorithm);
        else if (algorithm instanceof KexAlgorithm) addRequest(name, (KexAlgorithm) algorithm);
        else if (algorithm instanceof CipherAlgorithm) addEvent(name, (CipherAlgorithm) algorithm);
        else if (algorithm instanceof MacAlgorithm) addResponse(name, (MacAlgorithm) algorithm);
        else throw new IllegalArgumentException(name);
    }

    public void setKexes(String[] names) {
        setOutboundNames(names);
    }

    public void setCiphers(String[] names) {
        setRequestNames(names);
    }

    public void setMacs(String[] names) {
        setEventNames(names);
    }

    public void setCompressions(String[] names) {
        setResponseNames(names);
    }

    /** Starts the service on a session that asks for it by name. */
    public void setService(String name, MessageListener service) {
        registerHandler(name, service);
    }

    public MessageListener getService(String name) {
        return findHandler(name);
    }

    @Override
    protected void prepareSession(Session session) {
        MultiKeyCommand client = (MultiKeyCommand) session.getAttribute(REQUEST_ATTR);
        MultiKeyCommand server = (MultiKeyCommand) session.getAttribute(PENDING_ATTR);
        String[] chosen = new String[8];
        chosen[KEX] = firstMatch(client.getSecondaryKeyStrings(), server.getSecondaryKeyStrings(), true);
        chosen[HOST_KEY] = firstMatch(client.getThirdKeyStrings(), server.getThirdKeyStrings(), true);
        chosen[CIPHER_IN] = firstMatch(client.getFourthKeyStrings(), server.getFourthKeyStrings(), true);
        chosen[CIPHER_OUT] = firstMatch(client.getFifthKeyStrings(), server.getFifthKeyStrings(), true);
        chosen[MAC_IN] = firstMatch(client.getSixthKeyStrings(), server.getSixthKeyStrings(), true);
        chosen[MAC_OUT] = firstMatch(client.getSeventhKeyStrings(), server.getSeventhKeyStrings(), true);
        chosen[COMPRESSION_IN] = firstMatch(client.getEighthKeyStrings(), server.getEighthKeyStrings(), true);
        chosen[COMPRESSION_OUT] = firstMatch(client.getNinthKeyStrings(), server.getNinthKeyStrings(), true);
        session.setAttribute(CHOSEN, chosen);
        session.setAttribute(REMOTE_KEY_ATTR, chosen[KEX]);
        session.setAttribute(LOCAL_KEY_ATTR, chosen[HOST_KEY]);
    }

    private static String chosen(Session session, int which) {
        return ((String[]) session.getAttribute(CHOSEN))[which];
    }

    @Override
    protected KeyExchangeResult createLocalState(Session session) {
        KexAlgorithm algorithm = (KexAlgorithm) requestRegistry.get(chosen(session, CIPHER_OUT));
        return algorithm.encrypt(deriveKey(session, algorithm.getKeySize(), 'D'), deriveKey(session, algorithm.getBlockSize(), 'B'));
    }

    @Override
    protected KeyExchangeResult createRemoteState(Session session) {
        KexAlgorithm algorithm = (KexAlgorithm) requestRegistry.get(chosen(session, CIPHER_IN));
        return algorithm.decrypt(deriveKey(session, algorithm.getKeySize(), 'C'), deriveKey(session, algorithm.getBlockSize(), 'A'));
    }

    @Override
    protected CipherResult createLocalKey(Session session) {
        CipherAlgorithm algorithm = (CipherAlgorithm) eventRegistry.get(chosen(session, MAC_OUT));
        return algorithm.create(deriveKey(session, algorithm.getLimit(), 'F'));
    }

    @Override
    protected CipherResult createRemoteKey(Session session) {
        CipherAlgorithm algorithm = (CipherAlgorithm) eventRegistry.get(chosen(session, MAC_IN));
        return algorithm.create(deriveKey(session, algorithm.getLimit(), 'E'));
    }

    @Override
    protected Compressor createLocalSecret(Session session) {
        return ((MacAlgorithm) responseRegistry.get(chosen(session, COMPRESSION_OUT))).createLocal();
    }

    @Override
    protected Compressor createRemoteSecret(Session session) {
        return ((MacAlgorithm) responseRegistry.get(chosen(session, COMPRESSION_IN))).createRemote();
    }
}
