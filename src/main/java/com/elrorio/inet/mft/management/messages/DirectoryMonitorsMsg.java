/*
 * Carries an array of DirectoryMonitor objects as a manager message. The constructor hands the
 * session and id to ManagerMsg and keeps the array. accept casts the handler to
 * DirectoryMonitorsMsg.Handler and calls handle. The nested Assembler writes the array with
 * XmlObjectAssembler and, on restore, rebuilds the message around the id it is given. Display
 * strings come from labels, which are built once at class load by passing each constant through
 * toXorChars and then xorDecode.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorsMsg extends ManagerMsg {
    private final DirectoryMonitor[] monitors;
    /**
     * getName returns labels[1] and getParametersString puts labels[0] before the id, so swapping
     * the two entries swaps those outputs.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

    public DirectoryMonitorsMsg(Session session, long id, DirectoryMonitor[] monitors) {
        super(session, id);
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes a caller makes through it
     * show up in this message.
     */
    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return labels[0] + id;
    }

    /**
     * A handler that does not implement DirectoryMonitorsMsg.Handler fails here with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorsMsg.Handler) eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        // Each char is XORed in place with the key char at position i % 5; index 7, for example,
        // uses position 2, which is 'f'.
        for (int i = 0; i < length; i++)
            buffer[i] ^= (i % 5 == 0 ? 'V'
                    : i % 5 == 1 ? '\025' : i % 5 == 2 ? 'f' : i % 5 == 3 ? '%' : '\002');
        return new String(buffer).intern();
    }
    
    // Converts the encoded constant to chars; single-char constants get an extra XOR.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        {
            if (chars.length == 1)
                chars[0] ^= '\002';
        }
        return chars;
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryMonitorsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 142;
        }

        public Class getMessageClass() {
            return DirectoryMonitorsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            DirectoryMonitorsMsg msg = (DirectoryMonitorsMsg) message;
            XmlObjectAssembler.store(msg.getMonitors(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // The stream must hold the array that store wrote; if XmlObjectAssembler returns
            // another type, the cast throws ClassCastException.
            DirectoryMonitor[] v0 = (DirectoryMonitor[]) XmlObjectAssembler.restore(input);
            return new DirectoryMonitorsMsg(session, id, v0);
        }
    }
}
