package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEventServiceMsg
    extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;


    public static SetEventServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        return new SetEventServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public SetEventServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }


    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Returns name of this message.
     *
     * @return name of this message.
     */
    @Override
    public String getName() {
        return labels[1];
    }

    /**
     * Returns string representation of the parameters of this message.
     *
     * @return string representation of the parameters of this message.
     */
    @Override
    public String getParametersString() {
        return labels[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((SetEventServiceMsg.Handler)eventHandler).handle(this);
    }

    private static final String[] labels = new String[] {
		decode(toXorChars("")),
		decode(toXorChars(""))
	};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x6D);
		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 72 : (i % 5 == 1 ? 54 : (i % 5 == 2 ? 78 : (i % 5 == 3 ? 56 : 109)))));
		return new String(chars).intern();
	}

    public static class Assembler
        implements ManagerMsgAssembler {

        /**
         * Returns message type.
         *
         * @return message type supported by this assembler.
         */
        public int getMessageType() {
            return 0x87;
        }

        /**
         * Returns message class that this assembler supports.
         *
         * @return message class that this assembler supports.
         */
        public Class getMessageClass() {
            return SetEventServiceMsg.class;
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
            SetEventServiceMsg setEventServiceMsg = (SetEventServiceMsg)managerMsg;
            BinaryIo.writeString(setEventServiceMsg.getDomainName(), key, outputStream);
            XmlObjectAssembler.store(setEventServiceMsg.getDescriptor(), outputStream);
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
            return new SetEventServiceMsg(session, id, domainName, descriptor);
        }

        private static final String key = decode(toXorChars(""));

    	private static char[] toXorChars(String str) {
    		char[] chars = str.toCharArray();
    		if(chars.length == 1)
    			chars[0] = (char)(chars[0] ^ 0x7F);
    		return chars;
    	}

    	private static String decode(char[] chars) {
    		for(int i = 0, len = chars.length; i < len; ++i)
    			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 111 : (i % 5 == 1 ? 16 : (i % 5 == 2 ? 76 : (i % 5 == 3 ? 127 : 127)))));
    		return new String(chars).intern();
    	}



    }

    public interface Handler extends EventHandler {
        void handle(SetEventServiceMsg message);
    }
}
