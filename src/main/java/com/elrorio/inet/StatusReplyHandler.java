/*
 * Replies to each KeyValueCommand on a session. On binding, the handler registers itself for that
 * command class and attaches a shared DatagramListener. visit sends back a new KeyValueCommand
 * with the request's id, the number 8 and two fixed constants, then marks the request handled. The
 * request's own contents are never read.
 */
package com.elrorio.inet;

public class StatusReplyHandler extends AbstractAttributeHandler implements KeyValueVisitor {

    private static final String[] encoded = new String[]{decodeString(decodeChars("")),decodeString(decodeChars(""))};

    /**
     * This static listener is shared, so the same instance is attached to every session this
     * handler binds.
     */
    private static final EventHandler2[] handlers = {
        new DatagramListener()
    };

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(KeyValueCommand.class, this);
        attachAll(session, handlers);                             
    }

    public void visit(KeyValueCommand command) {          
        Session session = command.getSession();
        // The reply is sent before setHandled, so if sending throws, the request is not marked
        // handled.
        sendReply(session, command.getId());
        command.setHandled();
    }    
        
    protected void sendReply(Session session, long id) {
        KeyValueCommand reply = new KeyValueCommand(session, id, 8, encoded[0], encoded[1]);
        reply.send();
    }

    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= 'S';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "u8p,S".charAt(_i % 5);
        }
        return new String(code).intern();
    }
}
