/*
 * Carries an array of driver strings as a management message. createOutgoing takes a fresh id from
 * a GetIdRequest fired on the session, while the nested Assembler writes the array through
 * XmlObjectAssembler and, on restore, rebuilds the message under the id it is given. accept hands
 * the message to a Handler, and the name and parameter text come from labels built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDBDriversMsg
    extends ManagerMsg {

    private final String[] drivers;


    public static SetDBDriversMsg createOutgoing(Session session, String[] drivers) {
        return new SetDBDriversMsg(session, new GetIdRequest(session).fire().getId(), drivers);
    }

    public SetDBDriversMsg(Session session, long id, String[] drivers) {
        super(session, id);
        Assert.notNull(drivers);
        // The array reference is kept as given, and getDrivers returns that same reference.
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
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

    /**
     * The cast means a handler that is not a SetDBDriversMsg.Handler fails with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((SetDBDriversMsg.Handler)eventHandler).handle(this);
    }

    private static final String[] labels = new String[] {
		decode(toXorChars("")),
		decode(toXorChars(""))
	};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x26);
		return chars;
	}

	private static String decode(char[] chars) {
		// Each char is XORed with one of five values picked by i % 5; for i = 7 that is 7 % 5 = 2,
		// the value 49.
		for(int i = 0, len = chars.length; i < len; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 63 : (i % 5 == 1 ? 77 : (i % 5 == 2 ? 49 : (i % 5 == 3 ? 46 : 38)))));
		return new String(chars).intern();
	}

    public interface Handler extends EventHandler {
        void handle(SetDBDriversMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 20;
        }

        public Class getMessageClass() {
            return SetDBDriversMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetDBDriversMsg msg = (SetDBDriversMsg) message;
            XmlObjectAssembler.store(msg.getDrivers(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // Reads exactly what store wrote, so the two must change together; the cast fails with
            // ClassCastException if the stream yields another type.
            String[] v0 = (String[]) XmlObjectAssembler.restore(input);
            return new SetDBDriversMsg(session, id, v0);
        }
    }
}
