/*
 * Carries a request to swap one service descriptor for another inside a named domain, as a manager
 * message that can be written to and read back from a byte stream. createOutgoing fires a
 * GetIdRequest on the session to get the message id before the message is built. The nested
 * Assembler writes the domain name as a tagged string, then the old descriptor, then the new one,
 * and restore reads them back in that same order. Receivers get the message through accept, which
 * passes it to a ReplaceServiceMessage.Handler.
 */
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

public class ReplaceServiceMessage extends ManagerMsg {

    private String domainName;
    private ServiceDescriptor oldDescriptor;
    private ServiceDescriptor newDescriptor;

    /**
     * The id comes from the result of a GetIdRequest fired on the same session, so it is fixed
     * before the message object exists; callers that already hold an id use the public constructor
     * instead.
     */
    public static ReplaceServiceMessage createOutgoing(Session session, String domainName, ServiceDescriptor oldDescriptor, ServiceDescriptor newDescriptor) {
        final GetIdRequest request = new GetIdRequest(session);
        final long id = request.fire().getId();
        return new ReplaceServiceMessage(session, id, domainName, oldDescriptor, newDescriptor);
    }

    /**
     * Goes through the setters so that the same checks apply to new and restored messages: the
     * domain name and the new descriptor pass through Assert.notNull, while the old descriptor is
     * stored with no check.
     */
    public ReplaceServiceMessage(Session session, long id, String domainName, ServiceDescriptor oldDescriptor, ServiceDescriptor newDescriptor) {
        super(session, id);
        setDomainName(domainName);
        setOldDescriptor(oldDescriptor);
        setNewDescriptor(newDescriptor);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ServiceDescriptor getOldDescriptor() {
        return oldDescriptor;
    }

    /**
     * Unlike the other two setters, this one stores its argument without an Assert.notNull call.
     */
    public void setOldDescriptor(ServiceDescriptor oldDescriptor) {
        this.oldDescriptor = oldDescriptor;
    }

    public ServiceDescriptor getNewDescriptor() {
        return newDescriptor;
    }

    public void setNewDescriptor(ServiceDescriptor newDescriptor) {
        Assert.notNull(newDescriptor);
        this.newDescriptor = newDescriptor;
    }

    //- ManagerMsg --------------------------------------- -----------------//

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[4] + id;
    }

    /**
     * The handler is cast to this class's Handler, so passing any other EventHandler type raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ReplaceServiceMessage.Handler) handler).handle(this);
    }

    /**
     * Joins three fixed table entries with the two descriptors, and appends the superclass text at
     * the end.
     */
    @Override
    public String toString() {
        return strings[1]
                + oldDescriptor
                + strings[3]
                + newDescriptor
                + strings[2]
                + super.toString();
    }

    /**
     * Built once when the class is initialised. Each entry goes through prepareKey and then
     * decodeString, and getName, getParametersString and toString each read a fixed slot, so the
     * order of the entries matters.
     */
    private static final String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * Only a one-character input is changed, by XOR with 100; an input of any other length comes
     * back as its plain char array.
     */
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            int mask = 100;
            cs[0] = ((char)(cs[0] ^ mask));
        }
        return cs;
    }

    /**
     * Each char is XORed in place with one of five key values, picked by its position modulo 5, so
     * position 7 uses the same key as position 2. The result is interned, so equal texts share one
     * instance.
     */
    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 4 : i % 5 == 1 ? 81 : i % 5 == 2 ? 49 : i % 5 == 3 ? 110 : 100))));
        }

        return (new String(cs)).intern();
    }

    /**
     * Reports type number 201 and the class it builds, and converts between the message and a
     * stream.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 201;
        }

        public Class getMessageClass() {
            return ReplaceServiceMessage.class;
        }

        /**
         * The order of writes here (domain, old, new) must match the order of reads in restore;
         * changing one without the other breaks decoding.
         */
        public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
            ReplaceServiceMessage replaceServiceMessage = (ReplaceServiceMessage) managerMsg;
            BinaryIo.writeString(replaceServiceMessage.getDomainName(), tag, os);
            XmlObjectAssembler.store(replaceServiceMessage.getOldDescriptor(), os);
            XmlObjectAssembler.store(replaceServiceMessage.getNewDescriptor(), os);
        }

        /**
         * Each restored object is cast to ServiceDescriptor, so a different stored type fails with
         * ClassCastException. The result is built through the public constructor, so its checks
         * apply here too.
         */
        public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
            String domainName = BinaryIo.readString(is, tag);
            ServiceDescriptor oldConfig = (ServiceDescriptor) XmlObjectAssembler.restore(is);
            ServiceDescriptor newConfig = (ServiceDescriptor) XmlObjectAssembler.restore(is);
            return new ReplaceServiceMessage(session, id, domainName, oldConfig, newConfig);

        }

        /**
         * A single tag is shared by store and restore, so the domain name is written and read with
         * the same string.
         */
        private static final String tag = decodeString(prepareKey(""));

        /**
         * Same scheme as the outer prepareKey, but with mask 4.
         */
        private static char[] prepareKey(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                char mask = 4;
                cs[0] = ((char) (cs[0] ^ mask));
            }
            return cs;
        }

        /**
         * Uses its own five-value key, repeating every five positions as in the outer decoder.
         */
        private static String decodeString(char[] cs) {
            int l = cs.length;
            for (int i = 0; i < l; i++) {
                cs[i] = ((char) (cs[i] ^ ((char) (i % 5 == 0 ? 57 : i % 5 == 1 ? 38 : i % 5 == 2 ? 16 : i % 5 == 3 ? 85 : 4))));
            }

            return (new String(cs)).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(ReplaceServiceMessage message);
    }
}
