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

/**
 * Represents DB drivers listing.
 *
 *
 * @see ManagerMsg
 */
public class DBDriversMsg extends ManagerMsg {
    /**
     * Creates outgoing message with an id obtained from a <code>GetIdRequest</code>.
     *
     * @param   session     Session with a client.
     * @param   drivers     Array of drivers names.
     * @return  Instance of <code>DBDriversMsg</code> representing message.
     */
    public static DBDriversMsg createOutgoing(Session session, String[] drivers) {
        return new DBDriversMsg(session, new GetIdRequest(session).fire().getId(), drivers);
    }

    /**
     * Returns array of drivers names.
     *
     * @return  Array of drivers names.
     */
    public String[] getDrivers() {
        return drivers;
    }

    /**
     * Returns message name.
     *
     * @return  Message name.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * Returns message parameters string.
     *
     * @return  Message parameters string.
     */
    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DBDriversMsg.Handler) handler).handle(this);
    }

    private final String[] drivers;

    /**
     * Creates instance of <code>DBDriversMsg</code>.
     *
     * @param   session     Session with a client.
     * @param   id          Message id.
     * @param   drivers     Array of drivers names.
     */
    public DBDriversMsg(Session session, long id, String[] drivers) {
        super(session, id);

        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 58;
        }
        return chars;
    }

    // Decodes a masked string with a five-value rolling XOR key.
    private static String decode(char[] chars) {
        for (int index = 0, size = chars.length; index < size; index++) {
            chars[index] ^= (index % 5) > 3 ? 58 : (index % 5) > 2 ? 126
                  : (((index % 5) > 1) ? 115 : (((index % 5) > 0) ? 99 : 103));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(prepare("")), decode(prepare(""))};

    public interface Handler extends EventHandler {
        void handle(DBDriversMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 19;
        }

        public Class getMessageClass() {
            return DBDriversMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            DBDriversMsg msg = (DBDriversMsg) message;
            XmlObjectAssembler.store(msg.getDrivers(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            String[] v0 = (String[]) XmlObjectAssembler.restore(input);
            return new DBDriversMsg(session, id, v0);
        }
    }
}
