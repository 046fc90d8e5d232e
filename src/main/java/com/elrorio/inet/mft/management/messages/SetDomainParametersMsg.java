package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDomainParametersMsg
    extends ManagerMsg {

    private final String domainName;
    private final String newDescription;


    public static SetDomainParametersMsg createOutgoing(Session session, String domainName, String newDescription) {
        return new SetDomainParametersMsg(session, new GetIdRequest(session).fire().getId(), domainName, newDescription);
    }

    public SetDomainParametersMsg(Session session, long id, String domainName, String newDescription) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(newDescription);
        this.newDescription = newDescription;
    }


    public String getDomainName() {
        return domainName;
    }

    public String getNewDescription() {
        return newDescription;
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
        ((SetDomainParametersMsg.Handler)eventHandler).handle(this);
    }

    private static final String[] labels = new String[] {
		decode(toXorChars("")),
		decode(toXorChars(""))
	};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x11);
		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 75 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 95 : (i % 5 == 3 ? 127 : 17)))));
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
            return 0x22;
        }

        /**
         * Returns message class that this assembler supports.
         *
         * @return message class that this assembler supports.
         */
        public Class getMessageClass() {
            return SetDomainParametersMsg.class;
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
            SetDomainParametersMsg setDomainParametersMsg = (SetDomainParametersMsg)managerMsg;
            BinaryIo.writeString(setDomainParametersMsg.getDomainName(), key, outputStream);
            BinaryIo.writeString(setDomainParametersMsg.getNewDescription(), key, outputStream);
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
            String newDescription = BinaryIo.readString(inputStream, key);
            return new SetDomainParametersMsg(session, id, domainName, newDescription);
        }

        private static final String key = decode(toXorChars(""));

    	private static char[] toXorChars(String str) {
    		char[] chars = str.toCharArray();
    		if(chars.length == 1)
    			chars[0] = (char)(chars[0] ^ 0x03);
    		return chars;
    	}

    	private static String decode(char[] chars) {
    		for(int i = 0, len = chars.length; i < len; ++i)
    			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 92 : (i % 5 == 1 ? 43 : (i % 5 == 2 ? 23 : (i % 5 == 3 ? 46 : 3)))));
    		return new String(chars).intern();
    	}

    }

    public interface Handler extends EventHandler {
        void handle(SetDomainParametersMsg message);
    }
}
