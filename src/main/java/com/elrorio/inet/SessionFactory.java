package com.elrorio.inet;

import com.elrorio.inet.client.AbstractSessionFactory;
import com.elrorio.inet.client.ProtocolCodec;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * Session factory that creates channels over a connection.
 */
public class SessionFactory extends AbstractSessionFactory {

    /** Protocol version used by the public constructor */
    public static final int PROTOCOL_VERSION = 2;
    public static int sessionCount;
    private static final String typeMessage = decryptString(stringToChars(""));

    /**
     * Creates the factory for the specified connection.
     *
     * @param connection connection to be used by the factory
     * @param ep         protocol encoder and parser
     * @throws java.io.IOException upon I/O error
     */
    public SessionFactory(Connection connection, ProtocolCodec ep)
            throws IOException {
        super(PROTOCOL_VERSION, connection, ep);
        init();
        start();
    }

    /**
     * Creates the factory with the specified protocol version.
     */
    protected SessionFactory(int version, Connection connection, ProtocolCodec adapter)
            throws IOException {
        super(version, connection, adapter);
    }

    /**
     * Creates and returns a root channel with the specified type.
     *
     * @param type channel type
     * @return constructed root channel object
     */
    @Override
    public Data2 createChannel(String type) {
        Assert.notNull(type);

        return new DataChannel(type, this);
    }

    /**
     * Creates a child channel for the specified parent
     * channel.
     *
     * @param parent parent channel
     * @param type   channel type
     * @return constructed child channel
     */
    @Override
    public Data2 createChildChannel(Data2 parent, String type) {
        Assert.notNull(parent);
        Assert.notNull(type);
        Assert.isTrue(parent instanceof DataChannel, typeMessage);

        return new DataChannel((DataChannel) parent, type, this);
    }

    /**
     * Creates a child channel with arguments for the specified parent channel.
     *
     * @param parent    parent channel
     * @param type      channel type
     * @param arguments channel arguments
     * @return constructed channel object
     */
    @Override
    public Data2 createFilteredChannel(Data2 parent,
                                             String type,
                                             ArgumentList arguments) {
        int gthis = SessionFactory.sessionCount;
        Assert.notNull(parent);
        Assert.notNull(type);
        Assert.isTrue(parent instanceof DataChannel, typeMessage);
        DataChannel channel = new DataChannel((DataChannel) parent, type, arguments, this);
        if (AbstractEvent.state == 0)
            return channel;

        sessionCount = ++gthis;
        return channel;
    }

    /**
     * Sends an authentication query to server.
     *
     * @param login  user login
     * @param userId user identifier
     * @throws ProtocolException in case of protocol error
     */
    public void authenticate(String login, String userId)
            throws ProtocolException {
        RenamePacket message = new RenamePacket(login, userId);
        this.send(message);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 96;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x57;
                    break;
                case 1:
                    decrypted[i] ^= 0x62;
                    break;
                case 2:
                    decrypted[i] ^= 0x1;
                    break;
                case 3:
                    decrypted[i] ^= 0x44;
                    break;
                default:
                    decrypted[i] ^= 0x60;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
