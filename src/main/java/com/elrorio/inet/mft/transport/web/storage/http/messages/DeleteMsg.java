/*
 * Represents a delete request for one or more paths. The parameter text is a label prefix followed
 * by the names from getPathes. It reads the static ListMsg.count to decide whether to keep only
 * the first name. When the static AbstractEvent.counter is non-zero, it then raises ListMsg.count
 * by one. Because of this shared static state, the order in which messages build their parameter
 * text changes what later calls produce.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {
    /**
     * Index 0 is the prefix of the parameter text and index 1 the name.
     */
    private static final String[] labels = {
            z(z("")),
            z(z(""))
    };

    public DeleteMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // The shared counter is read once into a local, so both the loop cut-off and the later
        // increment work from this copy.
        int count = ListMsg.count;
        StringBuffer output = new StringBuffer(labels[0]);
        String[] fileNames = getPathes();
        // A null array leaves only the label prefix in the result.
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i += 1) {
                // The separator literal goes before every entry after the first and never before
                // the first.
                if (i > 0) {
                    output.append("");
                }
                output.append(fileNames[i]);
                // a non-zero shared counter stops after the first entry
                if (count != 0) {
                    break;
                }
            }
        }
        String result = output.toString();
        // Worked case: with ListMsg.count at 0 and AbstractEvent.counter non-zero, every name is
        // appended and count is then stored back as 1. The next call here, or in the email
        // messages that read the same field, keeps only the first name.
        if (AbstractEvent.counter != 0) {
            count++;
            ListMsg.count = count;
        }
        return result;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * A single-character input is XORed with 0x63; other lengths pass through unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // Keys cycle 103, 44, 40, 63, 99 by index, so index 4 uses 99 and index 6 uses 44.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DeleteMsg message);
    }
}
