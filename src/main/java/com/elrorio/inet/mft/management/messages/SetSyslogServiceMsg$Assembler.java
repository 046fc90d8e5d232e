package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg$Assembler implements ManagerMsgAssembler
{

    private final static String fieldKey = decode(toChars(""));

    public int getMessageType()
    {
        return 200;
    }

    public Class getMessageClass()
    {
        return SetSyslogServiceMsg.class;
    }

    public void store(ManagerMsg message, OutputStream stream) throws IOException
    {
        SetSyslogServiceMsg messageT = (SetSyslogServiceMsg) message;
        BinaryIo.writeString(messageT.getDomainName(), SetSyslogServiceMsg$Assembler.fieldKey, stream);
        XmlObjectAssembler.store(messageT.getDescriptor(), stream);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException
    {
        final String fieldDomainName = BinaryIo.readString(stream, fieldKey);
        final ServiceDescriptor fieldServiceDescriptor = (ServiceDescriptor) XmlObjectAssembler.restore(stream);
        return new SetSyslogServiceMsg(session, messageId, fieldDomainName, fieldServiceDescriptor);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 0x21;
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
                    key = 0x1C;
                    break;
                case 1:
                    key = 0x1D;
                    break;
                case 2:
                    key = 0x1B;
                    break;
                case 3:
                    key = 0x2C;
                    break;
                default:
                    key = 0x21;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
