package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.elrorio.util.event.EventHandler;

/**
 * The user authentication service of the SSH server (RFC 4252): started on a session by the
 * transport, it reads the client's sign-in requests (handled by the subclass: password, public key,
 * or both), answers them, shows the banner before the first answer, and on success starts the service
 * the client asked for (see {@link #addMethod}).
 */
public abstract class BaseHandler implements MessageListener, TripleEventHandler {
    private static final Object BANNER_SENT = new Object();
    private static final Logger LOGGER = Logger.getLogger(BaseHandler.class.getName());
    private static final ExchangeMethod[] CODECS = {
        new RequestCodec(), new FailureCodec(), new SingleTypeCodec(), new BannerCodec(), new KeyDeliveryCodec()};

    private final String banner;
    private final Map<String, MessageListener> services = new ConcurrentHashMap<>();

    public BaseHandler(String banner) {
        this.banner = banner;
    }

    /** Starts the given service for a client that signs in asking for it by name. */
    public void addMethod(String service, MessageListener listener) {
        services.put(service, listener);
    }

    public boolean accept(Session session) {
        AbstractCommandHandler.TransportCodecs codecs = AbstractCommandHandler.codecs(session);
        for (ExchangeMethod codec : CODECS) {
            codecs.put(codec);
        }
        session.bind(CredentialsCommand.class, this);
        session.bind(NamedDataRequest.class, this);
        session.bind(OtherMethodRequest.class, this);
        return true;
    }

    /** Shows the banner once, before the first answer of a session. */
    public void prepare(Session session) {
        synchronized (session) {
            if (banner == null || banner.length() == 0 || session.getAttribute(BANNER_SENT) != null) return;
            session.setAttribute(BANNER_SENT, Boolean.TRUE);
        }
        new BannerMessage(session, banner).send();
    }

    /** SSH_MSG_USERAUTH_FAILURE: the methods that may go on, and whether the request was a partial success. */
    public void sendFailure(Session session, String[] methods, boolean partial) {
        new FailureMessage(session, methods, partial).send();
    }

    /** A refused sign-in of a user: logged with its reason, then answered with the methods that may go on. */
    public void sendFailure(Session session, String user, String[] methods, String reason) {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.log(Level.FINE, user + ": " + reason);
        sendFailure(session, methods, false);
    }

    /** SSH_MSG_USERAUTH_SUCCESS, then the service asked for starts; where there is none, the session ends. */
    public void acceptLogin(Session session, String user, String service) {
        MessageListener listener = services.get(service);
        if (listener == null) {
            disconnect(session, 7, service);
            return;
        }
        new EmptyRequest(session).send();
        session.unbind(CredentialsCommand.class, this);
        session.unbind(NamedDataRequest.class, this);
        session.unbind(OtherMethodRequest.class, this);
        if (!listener.accept(session)) disconnect(session, 7, service);
    }

    /** SSH_MSG_DISCONNECT with the reason, then the session ends. */
    public void disconnect(Session session, int reason, String text) {
        try {
            new IndexedDataMessage(session, reason, text == null ? "" : text, "").send();
        } finally {
            session.close();
        }
    }

    /** A sign-in request of a method other than password and public key. */
    static final class OtherMethodRequest extends AbstractTripleEvent {
        OtherMethodRequest(Session session, byte[] user, byte[] service, byte[] method) {
            super(session, user, service, method);
        }
    }

    /** SSH_MSG_USERAUTH_REQUEST (50): user, service, method and the method's fields. */
    static final class RequestCodec implements ExchangeMethod {
        private static final ProtocolCodec PASSWORD = new PayloadCodec();

        public int getId() {
            return 50;
        }

        public Class[] getMessageClasses() {
            return new Class[0];
        }

        public void write(PendingMessage message, OutputStream out) throws IOException {
            throw new IOException(message.getName());
        }

        public PendingMessage read(Session session, InputStream in) throws IOException {
            byte[] user = BinaryIo.readBytes(in);
            byte[] service = BinaryIo.readBytes(in);
            byte[] method = BinaryIo.readBytes(in);
            if (Arrays.equals(method, CredentialsCommand.encodingBytes)) return PASSWORD.read(session, user, service, in);
            if (Arrays.equals(method, NamedDataRequest.NAME_BYTES)) {
                boolean signed = BooleanValue.readValue(in);
                byte[] algorithm = BinaryIo.readBytes(in);
                byte[] key = BinaryIo.readBytes(in);
                return new NamedDataRequest(session, user, service, algorithm, key, signed ? BinaryIo.readBytes(in) : null);
            }
            return new OtherMethodRequest(session, user, service, method);
        }
    }

    /** SSH_MSG_USERAUTH_FAILURE (51). */
    static final class FailureMessage extends PendingMessage {
        final String[] methods;
        final boolean partial;

        FailureMessage(Session session, String[] methods, boolean partial) {
            super(session);
            this.methods = methods;
            this.partial = partial;
        }

        public String getName() {
            return getClass().getSimpleName();
        }

        public String getParametersString() {
            return Arrays.toString(methods) + ' ' + partial;
        }

        protected void accept(EventHandler handler) {
        }
    }

    static final class FailureCodec implements ExchangeMethod {
        public int getId() {
            return 51;
        }

        public Class[] getMessageClasses() {
            return new Class[] {FailureMessage.class};
        }

        public void write(PendingMessage message, OutputStream out) throws IOException {
            FailureMessage m = (FailureMessage) message;
            NameList.write(m.methods, out);
            BooleanValue.writeValue(m.partial, out);
        }

        public PendingMessage read(Session session, InputStream in) throws IOException {
            String[] methods = NameList.read(in);
            return new FailureMessage(session, methods, BooleanValue.readValue(in));
        }
    }

    /** SSH_MSG_USERAUTH_BANNER (53). */
    static final class BannerMessage extends PendingMessage {
        final String text;

        BannerMessage(Session session, String text) {
            super(session);
            this.text = text;
        }

        public String getName() {
            return getClass().getSimpleName();
        }

        public String getParametersString() {
            return text;
        }

        protected void accept(EventHandler handler) {
        }
    }

    static final class BannerCodec implements ExchangeMethod {
        public int getId() {
            return 53;
        }

        public Class[] getMessageClasses() {
            return new Class[] {BannerMessage.class};
        }

        public void write(PendingMessage message, OutputStream out) throws IOException {
            BinaryIo.writeString(((BannerMessage) message).text, "UTF-8", out);
            BinaryIo.writeBytes(new byte[0], out);
        }

        public PendingMessage read(Session session, InputStream in) throws IOException {
            return new BannerMessage(session, BinaryIo.readString(in, "UTF-8"));
        }
    }

    /** SSH_MSG_USERAUTH_PK_OK (60), see {@link KeyDelivery}. */
    static final class KeyDeliveryCodec implements ExchangeMethod {
        public int getId() {
            return 60;
        }

        public Class[] getMessageClasses() {
            return new Class[] {KeyDelivery.class};
        }

        public void write(PendingMessage message, OutputStream out) throws IOException {
            KeyDelivery m = (KeyDelivery) message;
            BinaryIo.writeString(m.getAlgorithm(), "UTF-8", out);
            BinaryIo.writeBytes(m.getKey(), out);
        }

        public PendingMessage read(Session session, InputStream in) throws IOException {
            String algorithm = BinaryIo.readString(in, "UTF-8");
            return new KeyDelivery(session, algorithm, BinaryIo.readBytes(in));
        }
    }
}
