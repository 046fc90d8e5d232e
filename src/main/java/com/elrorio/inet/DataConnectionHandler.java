package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * The FTP commands that set up the data connection of the next transfer: the peer names the
 * address the server connects to (PORT, LPRT, EPRT), or the server waits on a port it names
 * (PASV, EPSV). The transfer's {@link DataChannelRequest} takes the connection so set up.
 */
public class DataConnectionHandler extends EventCommandSupport implements MessageHandler, DataChannelRequestHandler,
        AddressHeader.Handler, SymlinkEvent, TextHeader.Handler, AddressMessage.Handler, RequestVisitor, TransferTask {

    protected static final Codec2[] codecs = {
            new ByteHeaderSerializer(), new AddressCodec2(), new StringHeaderSerializer(),
            new SessionMessageCodec(), new EmptyMessageCodec3()
    };

    // The attribute of the session's data connection, hidden like the other names.
    private static final String[] strings = {""};

    public void handle(BindEvent event) {
        Session session = event.getSession();
        addCodecs(session, codecs);
        session.bind(DataChannelRequest.class, this);
        session.bind(AddressHeader.class, this);
        session.bind(PacketMessage.class, this);
        session.bind(TextHeader.class, this);
        session.bind(AddressMessage.class, this);
        session.bind(EmptyParamsRequest.class, this);
        session.bind(SessionEvent.class, this);
    }

    /** Hands the data connection the peer set up to the transfer, once. */
    public void handle(DataChannelRequest request) {
        Object channel = request.getContext().removeAttribute(strings[0]);
        if (channel instanceof DataConnectionAccessor) {
            request.setChannel((DataConnectionAccessor) channel);
        }
    }

    /** PORT h1,h2,h3,h4,p1,p2 */
    public void handle(AddressHeader command) {
        Address address = command.getAddress();
        setActive(command, address.getAddressBytes(), address.getPort());
    }

    /** LPRT af,hal,h1,...,pal,p1,p2 */
    public void onPacketMessage(PacketMessage command) {
        Packet3 address = command.getPacket();
        setActive(command, address.getPayload(), address.getChecksum());
    }

    /** EPRT |af|host|port|: the first character of the argument delimits its fields. */
    public void handle(TextHeader command) {
        String text = command.getText();
        String[] fields = text.length() > 0 ? StringTools.split(text, text.substring(0, 1), false) : new String[0];
        if (fields.length == 3 && (fields[0].equals("1") || fields[0].equals("2"))) {
            try {
                setActive(command, InetAddress.getByName(fields[1]).getAddress(), Integer.parseInt(fields[2]));
                return;
            } catch (IOException | NumberFormatException e) {
                // answered below
            }
        }
        reply(command.getSession(), fields.length == 3 ? 522 : 501);
        command.setHandled();
    }

    /** PASV: 227 (h1,h2,h3,h4,p1,p2) */
    public void handle(AddressMessage command) {
        Session session = command.getSession();
        PassiveChannel channel = setPassive(command);
        if (channel != null) {
            try {
                byte[] host = InetAddress.getByName(session.getConnection().getLocalAddress()).getAddress();
                reply(session, 227, getLocalizedString(session, "227")
                        + " (" + AddressCodec.toAddressString(new Address(host, channel.getPort())) + ")");
            } catch (IOException e) {
                session.removeAttribute(strings[0]);
                channel.close();
                reply(session, 425);
            }
        }
        command.setHandled();
    }

    /** EPSV: 229 (|||port|) */
    public void visit(EmptyParamsRequest command) {
        Session session = command.getSession();
        PassiveChannel channel = setPassive(command);
        if (channel != null) {
            reply(session, 229, getLocalizedString(session, "229") + " (|||" + channel.getPort() + "|)");
        }
        command.setHandled();
    }

    /** Closes a port the session still waits on when it ends. */
    public void handle(SessionEvent event) {
        Object channel = event.getSession().getAttribute(strings[0]);
        if (channel instanceof PassiveChannel) {
            ((PassiveChannel) channel).close();
        }
    }

    private void setActive(PendingMessage command, byte[] host, int port) {
        Session session = command.getSession();
        try {
            getAccount(session);
            closePassive(session);
            session.setAttribute(strings[0], new ActiveChannel(InetAddress.getByAddress(host).getHostAddress(), port,
                    session.getConnection().getLocalAddress(), session.getConnection().getTimeout()));
            reply(session, 200);
        } catch (SessionException e) {
            reply(session, 530);
        } catch (IOException e) {
            reply(session, 501);
        } finally {
            command.setHandled();
        }
    }

    /** Opens a port on the address the peer reached the server at; replies itself where it can't. */
    private PassiveChannel setPassive(PendingMessage command) {
        Session session = command.getSession();
        try {
            getAccount(session);
            closePassive(session);
            Connection control = session.getConnection();
            if (command instanceof AddressMessage && !(InetAddress.getByName(control.getLocalAddress()) instanceof Inet4Address)) {
                reply(session, 522);
                return null;
            }
            PassiveChannel channel = new PassiveChannel(control.getLocalAddress(), control.getTimeout());
            session.setAttribute(strings[0], channel);
            return channel;
        } catch (SessionException e) {
            reply(session, 530);
        } catch (IOException e) {
            reply(session, 425);
        }
        return null;
    }

    private void closePassive(Session session) {
        Object channel = session.removeAttribute(strings[0]);
        if (channel instanceof PassiveChannel) {
            ((PassiveChannel) channel).close();
        }
    }

    /** The server connects to the address the peer named. */
    static final class ActiveChannel implements DataConnectionAccessor {

        private final ActiveSocketConnector connector;
        private final int port;

        ActiveChannel(String host, int port, String localHost, long timeout) {
            this.connector = new ActiveSocketConnector(host, port, localHost, null);
            this.connector.setTimeout(timeout);
            this.port = port;
        }

        public boolean isActive() {
            return true;
        }

        public int getPort() {
            return port;
        }

        public Connection openConnection() throws IOException {
            return connector.openConnection();
        }
    }

    /** The server waits on a port of its own for the peer's one connection. */
    static final class PassiveChannel implements DataConnectionAccessor {

        private final PassiveSocketConnector connector;

        PassiveChannel(String host, long timeout) throws IOException {
            connector = new PassiveSocketConnector(host, 0, null, null);
            connector.setTimeout(timeout);
            connector.open();
        }

        public boolean isActive() {
            return false;
        }

        public int getPort() {
            return connector.getPort();
        }

        public Connection openConnection() throws IOException {
            try {
                return connector.openConnection();
            } finally {
                connector.close();
            }
        }

        void close() {
            connector.close();
        }
    }
}
