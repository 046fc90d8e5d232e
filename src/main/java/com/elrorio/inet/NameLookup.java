/*
 * Resolves a name into payload bytes through a Resolver. resolve sends the query built by newQuery
 * and checks the response with hasNames. It then either stores the first name's payload with
 * applyNames or throws the exception built by buildError. These four protected steps can be
 * overridden to change the query or which replies count as success.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.EndpointPair;
import com.elrorio.inet.client.ErrorFactory;
import com.elrorio.inet.client.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.Resolver;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class NameLookup implements Resolvable {

    protected String name;

    protected byte[] nameBytes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // nameBytes is left untouched here, so decodeName keeps giving the last resolved bytes
        // until resolve runs again.
        Assert.isValidString(name);        
        this.name = name;
    }

    private static final String message;
    static {
        message = decodeString(decodeChars(""));
    }

    public String decodeName(String charsetName) {
        return StringTools.decode(nameBytes, charsetName);
    }

    public boolean hasName() {
        return name != null;
    }

    public void resolve(Resolver resolver) throws ProtocolException {
        // A name must be set before resolving; message is the text passed to the state check.
        Assert.isValidState(hasName(), message);
        
        // Cleared before querying, so a resolve that throws leaves no bytes from an earlier call.
        nameBytes = null;
        
        Packet packet = newQuery();
        Packet response = resolver.query(packet);
        
        if (!hasNames(response))
            throw buildError(packet, response);
        
        applyNames(response);
    }

    protected Packet newQuery() {
        return new PathMessage(name);
    }

    protected boolean hasNames(Packet packet) {
        // The class must match exactly, so a subclass of NameListRecord counts as no names, and so
        // does an empty list.
        return packet.getClass().equals(NameListRecord.class) &&
            (((NameListRecord) packet).getNames().length > 0);
    }
    
    protected void applyNames(Packet packet) {
        // Only the first name's payload is kept; any further entries are ignored.
        nameBytes = ((NameListRecord) packet).getNames()[0].getPayload();
    }

    protected ProtocolException buildError(Packet request, Packet response) {
        // A ReplyCodeMessage becomes an exception built from the reply and the name; any other
        // response is wrapped together with the request as an EndpointPair.
        if (response.getClass().equals(ReplyCodeMessage.class))
            return ErrorFactory.fromReply((ReplyCodeMessage) response, name);
        else
            return new EndpointPair(request, response);
    }

    // Reverses the XOR masking of an embedded string constant.
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 51);
        }

        return chars;
    }

    private static String decodeString(char[] encodedString) {
        char[] decodedString = encodedString;

        for (int i = 0, n = decodedString.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    decodedString[i] = (char) (decodedString[i] ^ 92);
                    break;
                case 1:
                    decodedString[i] = (char) (decodedString[i] ^ 26);
                    break;
                case 2:
                    decodedString[i] = (char) (decodedString[i] ^ 119);
                    break;
                case 3:
                    decodedString[i] = (char) (decodedString[i] ^ 10);
                    break;
                default:
                    decodedString[i] = (char) (decodedString[i] ^ 51);
                    break;
            }
        }

        return new String(decodedString).intern();
    }
}
