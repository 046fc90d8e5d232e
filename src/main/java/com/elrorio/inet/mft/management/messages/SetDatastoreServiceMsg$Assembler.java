package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDatastoreServiceMsg$Assembler
    implements ManagerMsgAssembler {

    /**
     * Returns message type.
     *
     * @return message type supported by this assembler.
     */
    public int getMessageType() {
        return 0x84;
    }

    /**
     * Returns message class that this assembler supports.
     *
     * @return message class that this assembler supports.
     */
    public Class getMessageClass() {
        return SetDatastoreServiceMsg.class;
    }

    /**
     * Stores parameters of <code>ManagerMsg</code> object into stream.
     *
     * @param managerMsg message to serialize.
     * @param outputStream stream to write to.
     *
     * @exception IOException on write failure.
     */
    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        SetDatastoreServiceMsg setDatastoreServiceMsg = (SetDatastoreServiceMsg)managerMsg;
        BinaryIo.writeString(setDatastoreServiceMsg.getDomainName(), key, outputStream);
        XmlObjectAssembler.store(setDatastoreServiceMsg.getDescriptor(), outputStream);
    }

    /**
     * Restores <code>ManagerMsg</code> object from stream.
     *
     * @param session  session.
     * @param id unique message id.
     * @param inputStream stream to read from.
     *
     * @return instance of <code>ManagerMsg</code>.
     *
     * @exception IOException on read failure.
     */
    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BinaryIo.readString(inputStream, key);
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputStream);
        return new SetDatastoreServiceMsg(session, id, domainName, descriptor);
    }

    private static final String key = decode(toXorChars(""));

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x64);
		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 5 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 113 : (i % 5 == 3 ? 43 : 100)))));
		return new String(chars).intern();
	}



}
