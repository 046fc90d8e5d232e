package com.elrorio.inet;

import com.elrorio.inet.ftp2.DigitCode;
import com.elrorio.inet.ftp2.FileType;
import com.elrorio.inet.ftp2.StatusLine;
import com.elrorio.inet.client.ErrorFactory;
import com.elrorio.inet.client.AbstractSessionFactory;
import com.elrorio.inet.client.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.EndpointPair;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class HostPortRequest
implements Resolvable
{
    protected String  host;
    protected Integer port;

    public static int callCount = 0;
    private static final String strings = decodeString(decodeChars(""));

    public String getHost()
    {
        return host;
    }

    public void setHost(String h)
    {
        Assert.isValidString(h);
        host = h;
    }

    public int getPort()
    {
        return port.intValue();
    }

    public void setPort(int p)
    {
        port = new Integer(p);
    }

    public boolean isConfigured()
    {
        return host != null && port != null;
    }

    public void execute(AbstractSessionFactory exchange)
      throws ProtocolException
    {
        Assert.isValidState(isConfigured(), strings);

        Packet result = createRequest();

        Packet response = exchange.exchange(result);

        if (!isSuccess(response))
            throw createError(result, response);
    }

    // The port is sent as three decimal digits.
    protected Packet createRequest()
    {
        int             __thisIsARule = callCount;
        ArgumentList    args = new ArgumentList();
        DigitCode portChars[] = {
            new DigitCode(port.intValue()/100),
            new DigitCode(port.intValue()/10%10),
            new DigitCode(port.intValue()%10)
        };
        StatusLine      statusLine = 
                            new StatusLine(
                                FileType.UNKNOWN, 
                                portChars[0],
                                portChars[1],
                                portChars[2]);

        args.setPermissions(statusLine);
        Packet p = new RequestMessage(host, args);
        if (AbstractEvent.counter != 0) {
            __thisIsARule++;
            callCount = __thisIsARule;
        }
        return p;
    }
    
    protected boolean isSuccess(Packet p)
    {
        return p.getClass().equals(ReplyCodeMessage.class) &&
               ((ReplyCodeMessage)p).getCode() == 0;
    }

    protected ProtocolException createError(Packet req, Packet rsp)
    {
        if ( rsp.getClass().equals(ReplyCodeMessage.class) )
            return ErrorFactory.fromReply((ReplyCodeMessage)rsp, host);
        
        return new EndpointPair(req, rsp);
    }

    private static char[] decodeChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 80);
        }
        return c;
    }

    private static String decodeString(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 123); break;
                case 1: t[v] = (char)(t[v] ^ 26); break;
                case 2: t[v] = (char)(t[v] ^ 49); break;
                case 3: t[v] = (char)(t[v] ^ 121); break;
                default: t[v] = (char)(t[v] ^ 80); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
