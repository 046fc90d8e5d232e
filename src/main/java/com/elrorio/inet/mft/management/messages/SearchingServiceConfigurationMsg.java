/*
 * Carries a searching-service configuration as a single manager message. The constructor rejects a
 * null configuration through Assert.notNull. The Assembler writes the configuration as one object
 * through XmlObjectAssembler, and restore casts what it reads back to
 * SearchingServiceConfiguration before building the message again. accept passes the message to a
 * SearchingServiceConfigurationMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SearchingServiceConfigurationMsg extends ManagerMsg {

    private final SearchingServiceConfiguration configuration;

    /**
     * Restored messages also pass through here, so the null check covers both directions.
     */
    public SearchingServiceConfigurationMsg(Session session, long id, SearchingServiceConfiguration configuration) {
        super(session, id);

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Any other handler type makes this cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SearchingServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Computed once at class load; getName reads slot 1 and getParametersString reads slot 0.
     */
    private static final String[] strings = {
            decodeString(prepareKey("")),
            decodeString(prepareKey(""))
        };

        /**
         * Only a one-character input changes, by XOR with 5.
         */
        private static char[] prepareKey(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                int mask = 5;
                cs[0] = ((char)(cs[0] ^ mask));
            }
            return cs;
        }

        /**
         * XORs each position with a key that repeats every five chars, then interns the string.
         */
        private static String decodeString(char[] cs) {
            int l = cs.length;
            for (int i = 0; i < l; i++) {
                cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 55 : i % 5 == 1 ? 74 : i % 5 == 2 ? 42 : i % 5 == 3 ? 69 : 5))));
            }

            return (new String(cs)).intern();
        }

    public interface Handler extends EventHandler {
        void handle(SearchingServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type number 301 links this assembler to SearchingServiceConfigurationMsg.
            return 301;
        }

        public Class getMessageClass() {
            return SearchingServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SearchingServiceConfigurationMsg msg = (SearchingServiceConfigurationMsg) message;
            // The whole configuration is written as one object; there are no other fields to
            // store.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // If the stored object is of another type, this cast fails with ClassCastException.
            SearchingServiceConfiguration v0 = (SearchingServiceConfiguration) XmlObjectAssembler.restore(input);
            return new SearchingServiceConfigurationMsg(session, id, v0);
        }
    }
}
