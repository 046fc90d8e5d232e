package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

/**
 * Represents accounts importing.
 *
 *
 * @see ManagerMsg
 * @see Account
 */
public class AccountsMsg extends ManagerMsg {
    /**
     * Returns imported accounts instances.
     *
     * @return  Imported accounts.
     */
    public Account[] getAccounts() {
        return accounts;
    }

    /**
     * Returns imported quotas.
     *
     * @return  Imported quotas.
     */
    public Map getQuotas() {
        return quotas;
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
        ((AccountsMsg.Handler) handler).handle(this);
    }

    private final Account[] accounts;
    private final Map quotas;

    /**
     * Creates instance of <code>AccountsMsg</code>.
     *
     * @param   session     Session with a client.
     * @param   id          Message id.
     * @param   accounts    Imported accounts.
     * @param   quotas      Imported quotas.
     */
    public AccountsMsg(Session session, long id, Account[] accounts, Map quotas) {
        super(session, id);

        Assert.notNull(accounts);
        this.accounts = accounts;

        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // Decodes a masked string with a five-value rolling XOR key.
    private static String decode(char[] chars) {
        for (int index = 0, size = chars.length; index < size; index++) {
            chars[index] ^= (index % 5) > 3 ? 1 : (index % 5) > 2 ? 24
                  : (((index % 5) > 1) ? 75 : (((index % 5) > 0) ? 29 : 71));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(prepare("")), decode(prepare(""))};

    public interface Handler extends EventHandler {
        void handle(AccountsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 41;
        }

        public Class getMessageClass() {
            return AccountsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            AccountsMsg msg = (AccountsMsg) message;
            XmlObjectAssembler.store(msg.getAccounts(), output);
            XmlObjectAssembler.store(msg.getQuotas(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            Account[] v0 = (Account[]) XmlObjectAssembler.restore(input);
            Map v1 = (Map) XmlObjectAssembler.restore(input);
            return new AccountsMsg(session, id, v0, v1);
        }
    }
}
