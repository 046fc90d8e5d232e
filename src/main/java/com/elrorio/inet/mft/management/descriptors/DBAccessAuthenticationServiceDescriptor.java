/*
 * Describes authentication backed by a database reached through a single URL, plus the name of the
 * account template to apply. The label from toString is decoded once at class initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String url;
    private String accountTemplate;

    /**
     * The constructor goes through the setters, so the URL check applies here too.
     */
    public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
        setUrl(url);
        setAccountTemplate(accountTemplate);
    }

    public DBAccessAuthenticationServiceDescriptor() {
    }

    public String getUrl() {
        // An unset URL reads as an empty string rather than null.
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * Unlike the URL, the template name is stored without validation.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        return text;
    }

    public void setAccountsDirectory(String accountsDirectory) {
    }

    private final static String text = decode(toKeyedChars(""));

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Index 8, for example, gives 8 % 5 = 3 and is XORed with 127.
            chars[i] ^= (i % 5 == 0) ? 70 : (i % 5 == 1) ? 9 : (i % 5 == 2) ? 61 : (i % 5 == 3) ? 127 : 116;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        if (length == 1) {
            chars[0] ^= 116;
        }
        return chars;
    }
}
