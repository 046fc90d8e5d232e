package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InetSession
{
    public static final String openCommand, closeCommand, keepAliveCommand;
    public static final int NO_CHANNEL = 0;
    
    private final InetAddress address;
    private int channelId = NO_CHANNEL;
    private final Transport transport;
    private final List pending   = Collections.synchronizedList(new ArrayList());
    private volatile boolean closed = false;

    public InetSession(InetAddress address, int channelId, Transport transport) throws IOException, ProtocolException
    {
        Assert.notNull(address);
        Assert.notNull(transport);
        this.address = address;
        this.channelId = channelId;
        this.transport = transport;
        DataPacket result = this.transport.request(openCommand, true, buildHandshake());
        checkHandshake(result);
    }

    private byte[] buildHandshake() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] hostBytes = address.getHostAddress().getBytes(strings[0]);
        BinaryIo.writeBytes(hostBytes, out);
        UnsignedInt.writeInt(channelId, out);
        return out.toByteArray();
    }

    // Adopts the channel chosen by the peer, or verifies it matches the requested one.
    private void checkHandshake(DataPacket response) throws IOException, ProtocolException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(response.getData());
        int selectedChannelId = UnsignedInt.readIntValue(in);
        if( channelId == NO_CHANNEL)
            channelId = selectedChannelId;
        else if (channelId != selectedChannelId)
            throw new ProtocolException(strings[2]+channelId);
    }

    public InetAddress getAddress() { return address; }

    public int getChannelId() { return channelId; }

    public synchronized Channel receive() throws IOException
    {
        while(pending.isEmpty() && ! isClosed())
            try{ wait(); }catch(InterruptedException e){}
        if(isClosed())
            throw new IOException(strings[1]);
        return (Channel)pending.remove(0);
    }

    public synchronized ByteRecordBase handleMessage(ChannelMessage message)
    {
        notifyAll();
        return null;
    }

    public void close()
    {
        if(isClosed())
            return;
        closed = true;
        try
        {
            transport.request(closeCommand, false, buildHandshake());
        }
        catch(Exception e){}
    }

    public boolean isClosed() { return closed; }

    static {
        closeCommand        = decodeString(decodeChars(""));
        keepAliveCommand    = decodeString(decodeChars(""));
        openCommand         = decodeString(decodeChars(""));
    }

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 84);
        }
        return c;
    }

    private static String decodeString(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 119); break;
                case 1: t[v] = (char)(t[v] ^ 47); break;
                case 2: t[v] = (char)(t[v] ^ 127); break;
                case 3: t[v] = (char)(t[v] ^ 92); break;
                default: t[v] = (char)(t[v] ^ 84); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
