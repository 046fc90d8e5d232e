/*
 * Wraps a DomainPanel2 in a ServicePanel2 with a localized header, for editing a domain either
 * from scratch or from an existing descriptor. It exposes the panel's fields and validity check.
 * Every accessor casts contentPanel to DomainPanel2, which holds because both constructors hand
 * one to the superclass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainAuthenticationEditor extends ServicePanel2 {

    /**
     * These resource keys for the header title and hint are resolved through StringResource in
     * each constructor.
     */
    private static final String configTitle = decodeString(decodeChars(""));
    private static final String configHint = decodeString(decodeChars(""));


    /**
     * Starts from an empty domain panel built with the flag set to true, then sets the same header
     * as the other constructor.
     */
    public DomainAuthenticationEditor(EventContext context) {
        super(context, new DomainPanel2(context, true));

        this.headerPanel.setHeader(
            new StringResource(this.context, configTitle).toString(),
            new StringResource(this.context, configHint).toString());
    }

    /**
     * Fills the panel from an existing descriptor instead of starting empty. The header is the
     * same.
     */
    public DomainAuthenticationEditor(EventContext context, DomainDescriptor descriptor) {
        super(context, new DomainPanel2(context, descriptor));

        this.headerPanel.setHeader(
            new StringResource(this.context, configTitle).toString(),
            new StringResource(this.context, configHint).toString());
    }

    public String getLoginName() {
        // The login name is stored in the panel's name field.
        return ((DomainPanel2)contentPanel).getName();
    }

    public void setLoginName(String loginName) {
        ((DomainPanel2)contentPanel).setName(loginName);
    }

    public String getPassword() {
        // The password is read from the panel's description field, and setPassword writes that
        // same field.
        return ((DomainPanel2)contentPanel).getDescription();
    }

    public void setPassword(String password) {
        ((DomainPanel2)contentPanel).setDescription(password);
    }

    public DomainDescriptor getDomainDescriptor() {
        return ((DomainPanel2)contentPanel).getDomainDescriptor();
    }

    /**
     * Validity is decided entirely by the wrapped panel.
     */
    public boolean isCorrect() {
        return ((DomainPanel2)contentPanel).isCorrect();
    }

    @Override
    public String toString() {
        return contentPanel.toString();
    }


    /**
     * Copies the literal into a mutable array. Only a one-character input gets an extra XOR before
     * decodeString runs.
     */
    private static char[] decodeChars(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= '>';
        return buffer;
    }

    // Reverses the XOR encoding of the string constants
    private static String decodeString(char[] buffer) {
        // XORs each character with the key for its position modulo 5, then interns the result.
        for (int a = 0, n = buffer.length; a < n; a++) {
            buffer[a] ^=
                (a % 5 == 0) ? 20 :
                (a % 5 == 1) ? 115 :
                (a % 5 == 2) ? 119 :
                (a % 5 == 3) ? 114 : '>';
        }
        return new String(buffer).intern();
    }
}
