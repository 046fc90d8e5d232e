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

public class SetAuthenticationServiceMsg
    extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;


    public static SetAuthenticationServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        return new SetAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public SetAuthenticationServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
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
        ((SetAuthenticationServiceMsg.Handler)eventHandler).handle(this);
    }

    private static final String[] labels = new String[] {
		decode(toXorChars("")),
		decode(toXorChars(""))
	};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x1B);
		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 70 : (i % 5 == 1 ? 35 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 115 : 27)))));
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
            return 0x83;
        }

        /**
         * Returns message class that this assembler supports.
         *
         * @return message class that this assembler supports.
         */
        public Class getMessageClass() {
            return SetAuthenticationServiceMsg.class;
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
            SetAuthenticationServiceMsg setAuthenticationServiceMsg = (SetAuthenticationServiceMsg)managerMsg;
            BinaryIo.writeString(setAuthenticationServiceMsg.getDomainName(), key, outputStream);
            XmlObjectAssembler.store(setAuthenticationServiceMsg.getDescriptor(), outputStream);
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
            return new SetAuthenticationServiceMsg(session, id, domainName, descriptor);
        }

        private static final String key = decode(toXorChars(""));

    	private static char[] toXorChars(String str) {
    		char[] chars = str.toCharArray();
    		if(chars.length == 1)
    			chars[0] = (char)(chars[0] ^ 0x18);
    		return chars;
    	}

    	private static String decode(char[] chars) {
    		for(int i = 0, len = chars.length; i < len; ++i)
    			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 84 : (i % 5 == 1 ? 86 : (i % 5 == 2 ? 105 : (i % 5 == 3 ? 73 : 24)))));
    		return new String(chars).intern();
    	}



    }

    public interface Handler extends EventHandler {
        void handle(SetAuthenticationServiceMsg message);
    }
}
