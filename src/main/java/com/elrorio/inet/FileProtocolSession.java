/*
 * Client-side session at protocol version 3, built on a Connection and a ProtocolCodec. The public
 * constructor registers packet types, adding type 101 decoded as Counters, and then calls init.
 * The channel factories create ProtocolData objects, and a child or filtered channel needs a
 * ProtocolData parent. resolveName exchanges a PathMessage for a name list. checkError and
 * checkResponse turn Counters status packets, or unexpected reply types, into EndpointPair
 * exceptions that carry both the request and the response.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.client.EndpointPair;
import com.elrorio.inet.client.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.AbstractSessionFactory;
import com.elrorio.inet.client.ProtocolCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class FileProtocolSession extends AbstractSessionFactory {
    public static final int VERSION = 3;
    public static int counter;
    private static final String[] strings = {decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars(""))};

    /**
     * registerCommands runs before init here; the protected constructor runs neither, so a
     * subclass that uses it must make both calls itself.
     */
    public FileProtocolSession(Connection channel, ProtocolCodec properties) throws IOException {
        super(VERSION, channel, properties);
        registerCommands();
        init();
    }

    protected FileProtocolSession(int version, Connection channel, ProtocolCodec properties) throws IOException {
        super(version, channel, properties);
    }

    /**
     * Keeps the inherited registrations and adds type 101 as Counters, the status packet that
     * checkError and checkResponse look for.
     */
    @Override
    protected void registerCommands() {
          super.registerCommands();
          registerType(101, Counters.class);
    }

    @Override
    public Data2 createChannel(String name) {
        Assert.notNull(name);
        return new ProtocolData(name, this);
    }

    @Override
    public Data2 createChildChannel(Data2 parent, String name) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof ProtocolData, strings[0]);

        return new ProtocolData((ProtocolData) parent, name, this);
    }

    @Override
    public Data2 createFilteredChannel(Data2 parent, String name, ArgumentList characteristics) {
        int count = FileProtocolSession.counter;
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof ProtocolData, strings[0]);

        ProtocolData channel = new ProtocolData((ProtocolData) parent, name, characteristics, this);
        if (AbstractEvent.counter != 0) {
            count++;
            FileProtocolSession.counter = count;
        }
        return channel;
    }

    /**
     * @throws ProtocolException if protocol violation occurs
     */
    public String resolveName(String text) throws ProtocolException {
        int count = FileProtocolSession.counter;
        // Sends a type-16 PathMessage and takes its reply through exchange.
        PathMessage request = new PathMessage(text);
        Packet response = exchange(request);

        // Any Counters reply throws here, so a status packet never reaches the name-list checks
        // below.
        checkError(request, response);

        // Only a NameListRecord with at least one entry succeeds, and only its first name is
        // decoded, using the session charset. An empty list throws with strings[1], and any other
        // reply type throws with strings[2].
        if (response instanceof NameListRecord) {
            Envelope[] names = ((NameListRecord) response).getNames();
            if (names.length > 0) {
                String name = names[0].decodePayload(getCharset());
                if (count != 0) {
                    int eventCounter = AbstractEvent.counter;
                    eventCounter++;
                    AbstractEvent.counter = eventCounter;
                }
                return name;
            }
            throw new EndpointPair(strings[1], request, response);
        }

        throw new EndpointPair(strings[2], request, response);
    }

    /**
     * @throws ProtocolException if protocol violation occurs
     */
    public void rename(String from, String to) throws ProtocolException {
        send(new RenamePacket(from, to));
    }

    /**
     * @param request request packet
     * @param response response packet
     * @throws EndpointPair if the response is a status packet
     */
    @Override
    protected void checkError(Packet request, Packet response) throws EndpointPair {
        // Any Counters reply is an error here, even one with code 0, unlike checkResponse.
        if (response instanceof Counters) {
            Counters status = (Counters) response;
            throw new EndpointPair(status.getMessage(), request, response);
        }
    }

    /**
     * @param request request packet
     * @param response response packet
     * @throws EndpointPair if the response is not a status packet or has a non-zero code
     */
    @Override
    protected void checkResponse(Packet request, Packet response) throws EndpointPair {
        // A Counters reply with code 0 is the only accepted response. A non-zero code throws with
        // the packet's own message, and a non-status packet throws with strings[2].
        if (response instanceof Counters) {
            Counters status = (Counters) response;
            if (status.getCode() != 0) {
                throw new EndpointPair(status.getMessage(), request, response);
            }
        } else {
            throw new EndpointPair(strings[2], request, response);
        }
    }

    /**
     * A one-char array is first XORed with the value the decoder uses as its fifth key; other
     * arrays pass through unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 'r';
        }

        return array;
    }

    /**
     * XORs each char in place with one of five keys picked by i % 5, then interns the result.
     */
    private static String decryptString(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 114;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
