package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg$Assembler implements ManagerMsgAssembler
{

    private final static String fieldKey = decode(toChars(""));

    public int getMessageType()
    {
        return 134;
    }

    public Class getMessageClass()
    {
        return SetTransportServicesMsg.class;
    }

    public void store(ManagerMsg message, OutputStream stream) throws IOException
    {
        SetTransportServicesMsg messageT = (SetTransportServicesMsg) message;
        BinaryIo.writeString(messageT.getDomainName(), fieldKey, stream);
        XmlObjectAssembler.store(messageT.getDescriptors(), stream);
        XmlObjectAssembler.store(messageT.getConfigurations(), stream);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException
    {
        final String fieldDomainName = BinaryIo.readString(stream, SetTransportServicesMsg$Assembler.fieldKey);
        final ServiceDescriptor[] fieldServiceDescriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(stream);
        final Configuration[] fieldConfigurations = (Configuration[]) XmlObjectAssembler.restore(stream);
        return new SetTransportServicesMsg(session, messageId, fieldDomainName, fieldServiceDescriptors, fieldConfigurations);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 0x3E;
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
                    key = 0x14;
                    break;
                case 1:
                    key = 0x41;
                    break;
                case 2:
                    key = 0x1;
                    break;
                case 3:
                    key = 0xC;
                    break;
                default:
                    key = 0x3E;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
