package com.elrorio.inet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The mailboxes of a mail header's text: mailboxes separated by commas, each a bare address or a display
 * name with the address in angle brackets; a comma within quotes or angle brackets belongs to its mailbox.
 */
public class MailAddressParser {
    private final Vector<EmailValidator> addresses = new Vector<EmailValidator>();

    public MailAddressParser(Object value) {
        String text = value != null ? value.toString() : "";
        StringBuilder mailbox = new StringBuilder();
        boolean quoted = false;
        int angle = 0;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '<') {
                angle++;
            } else if (!quoted && c == '>' && angle > 0) {
                angle--;
            }
            if (c == ',' && !quoted && angle == 0) {
                add(mailbox);
                mailbox.setLength(0);
            } else {
                mailbox.append(c);
            }
        }
        add(mailbox);
    }

    /** @return the {@link EmailValidator} of each mailbox, in the order of the text */
    public Enumeration getAddresses() {
        return addresses.elements();
    }

    private void add(CharSequence mailbox) {
        if (mailbox.toString().trim().length() > 0) {
            addresses.add(new EmailValidator(mailbox.toString()));
        }
    }
}
