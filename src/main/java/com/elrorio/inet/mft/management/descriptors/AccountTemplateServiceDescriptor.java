/*
 * Holds the array of account templates handed out through the holder interfaces. The no-arg
 * constructor seeds it with one template built the same way as DEFAULT_TEMPLATE. The label and the
 * default template's values come from a decoded messages array.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.AccountTemplatesAware;
import com.elrorio.inet.mft.AccountTemplatesHolder;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor, AccountTemplatesHolder, AccountTemplatesAware {
    private AccountTemplate[] templates;

    /**
     * Must stay above DEFAULT_TEMPLATE, because static fields initialize in textual order and
     * createDefaultTemplate reads messages[1] and messages[2], which would fail while the array is
     * still null.
     */
    private final static String[] messages = {
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars(""))
    };

    public static final AccountTemplate DEFAULT_TEMPLATE = createDefaultTemplate();

    private static AccountTemplate createDefaultTemplate() {
        String directory = messages[2];
        AccountTemplate template =
                new AccountTemplate(messages[1],
                    new VirtualFileDescriptor[] {new VirtualLocalFileDescriptor("", new AccessPermissions(), directory, true)});
        // The default template starts enabled, with email file transfer and password changing
        // allowed.
        template.setEnabled(true);
        template.setEmailFileTransferAllowed(true);
        template.setPasswordChangingAllowed(true);
        return template;
    }

    public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
        setTemplates(templates);
    }

    public AccountTemplateServiceDescriptor() {
        // Builds a fresh template rather than sharing DEFAULT_TEMPLATE, so later edits to this
        // instance's template leave the static one untouched.
        this(new AccountTemplate[] { createDefaultTemplate() });
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    /**
     * Keeps the given array reference without copying or a null check, so getTemplates returns the
     * same array the caller passed.
     */
    public void setTemplates(AccountTemplate[] templates) {
        this.templates = templates;
    }

    @Override
    public String toString() {
        return messages[0];
    }

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5 == 0) ? 51 : (i % 5 == 1) ? 51 : (i % 5 == 2) ? 20 : (i % 5 == 3) ? 96 : 97;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        if (length == 1) {
            chars[0] ^= 97;
        }
        return chars;
    }
}
