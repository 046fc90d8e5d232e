package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetTimeAccessServiceMessage extends ManagerMsg
{

    private final String domainName;
    private final TimeAccessServiceDescriptor descriptor;
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public SetTimeAccessServiceMessage(Session session, long messageId, String domainName, TimeAccessServiceDescriptor serviceDescriptor)
    {
        super(session, messageId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(serviceDescriptor);
        this.descriptor = serviceDescriptor;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public TimeAccessServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public String getName()
    {
        return SetTimeAccessServiceMessage.labels[0];
    }

    @Override
    public String getParametersString()
    {
        return String.format(SetTimeAccessServiceMessage.labels[1], id, domainName);
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetTimeAccessServiceMessage$Handler) eventHandler).handle(this);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 0x9;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs)
    {
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 0x4A;
                    break;
                case 1:
                    key = 0x43;
                    break;
                case 2:
                    key = 0x16;
                    break;
                case 3:
                    key = 0x6D;
                    break;
                default:
                    key = 0x9;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
