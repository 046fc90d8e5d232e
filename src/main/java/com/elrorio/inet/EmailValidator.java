package com.elrorio.inet;

/**
 * A mailbox of a mail header: "Display Name <local@domain>" or a bare address.
 */
public class EmailValidator {
    private final String displayName;
    private final String address;

    public EmailValidator(String text) {
        String value = text == null ? "" : text.trim();
        int open = value.lastIndexOf('<');
        int close = value.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String name = value.substring(0, open).trim();
            if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) name = name.substring(1, name.length() - 1);
            displayName = name.length() > 0 ? name : null;
            address = value.substring(open + 1, close).trim();
        } else {
            displayName = null;
            address = value;
        }
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** @return whether the address has a local part and a domain */
    public boolean isValid() {
        int at = address.indexOf('@');
        return at > 0 && at < address.length() - 1 && address.indexOf(' ') < 0;
    }

    public String toString() {
        return displayName == null ? address : displayName + " <" + address + ">";
    }
}
