/*
 * Builds the plain-text body of an e-mail that offers files for download. format writes the
 * optional pre-body text, password note and message, each followed by a blank line, then one block
 * per descriptor with its base name, readable size, formatted expiration date and download URI.
 * The URI comes from posting a UrlRequestEvent with the descriptor and the configured server name
 * and port to the event context. Setters only store values and may be called in any order before
 * format; empty parts are left out.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.UrlRequestEvent;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class EmailFormat {
    
    /**
     * SimpleDateFormat keeps mutable state, so concurrent format calls on one EmailFormat need
     * outside synchronization.
     */
    private final DateFormat dateFormat = new SimpleDateFormat(labels[6]);
    private String preBody;
    private String passwordInfo;
    private String message;
    private String serverName;
    private Integer serverPort;
    
    public void setPreBody(String preBody) {
        this.preBody = preBody;
    }
    
    public void setPasswordInfo(String passwordInfo) {
        this.passwordInfo = passwordInfo;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    
    public void setServerPort(Integer serverPort) {
        this.serverPort = serverPort;
    }
    
    public String format(List<EmailFileDescriptor> descriptors, EventContext eventContext) throws Exception {
        boolean flag = EmailFileDescriptor.controlFlag;
        String separator = System.getProperty(labels[0]);
        StringBuilder buf = new StringBuilder();
        append(buf, preBody, separator);
        append(buf, passwordInfo, separator);
        // The heading label is written only together with a non-empty message, so it never appears
        // on its own.
        if (StringTools.isValidString(message)) {
            append(buf, labels[1], separator);
            append(buf, message, separator);
        }
        for (EmailFileDescriptor descriptor : descriptors) {
            append(buf, descriptor, eventContext, separator);
            // While controlFlag is true, the loop stops after the first descriptor and increments
            // the counter that EmailFileDescriptor's constructor reads.
            if (flag) {
                AbstractEvent.counter++;
                break;
            }
        }
        return buf.toString();
    }
    
    private void append(StringBuilder buf, String preBody, String separator) {
        if (StringTools.isValidString(preBody)) {
            buf.append(preBody);
            // Two separators end the text's line and leave a blank line before the next section;
            // null or empty text adds nothing.
            buf.append(separator).append(separator);
        }
    }
    
    private void append(StringBuilder buf, EmailFileDescriptor descriptor,
                        EventContext eventContext, String separator) throws Exception {
        buf.append(labels[4]).append(VfsPaths.getBaseName(descriptor.getPath())).append(separator);
        buf.append(labels[5]).append(ByteFormat.format(descriptor.getSize())).append(separator);
        buf.append(labels[2]).append(formatExpirationDate(descriptor)).append(separator);
        buf.append(labels[3]).append(formatDownloadLink(descriptor, eventContext)).append(separator);
        // The extra separator leaves a blank line between file blocks.
        buf.append(separator);
    }
    
    private String formatExpirationDate(EmailFileDescriptor descriptor) {
        return dateFormat.format(descriptor.getExpirationDate());
    }
    
    private String formatDownloadLink(EmailFileDescriptor descriptor, EventContext eventContext) throws Exception {
        // The URI is read from the event returned by post, and any exception from the listener
        // propagates out of format.
        UrlRequestEvent request = eventContext.post(new UrlRequestEvent(descriptor, serverName, serverPort));
        return request.getUri().toASCIIString();
    }
    
    private static final String[] labels = {decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))};
    
    // Decodes the stored string constants.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR; other lengths go to decodeString
            // unchanged.
            chars[0] ^= 0xc;
        }
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            // Each char is XORed with one of five values selected by i % 5, repeating every five
            // positions.
            chars[i] = (char) (c ^ (i % 5 == 0 ? '@' : i % 5 == 1 ? '\"' : i % 5 == 2 ? 'w' : i % 5 == 3 ? ',' : '\f'));
        }
        return new String(chars).intern();
    }
}
