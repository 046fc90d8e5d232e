/*
 * Describes authentication performed by a class named at configuration time, along with the name
 * of the account template to apply. The class name is validated when set and is only loaded when
 * getAuthentication is called.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private String authenticationClassName;
    private String accountTemplate;

    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        setAuthenticationClassName(authenticationClassName);
        setAccountTemplate(accountTemplate);
    }

    public CustomAuthenticationServiceDescriptor() {
    }

    public String getAuthenticationClassName() {
        // An unset name reads as an empty string here, although getAuthentication uses the raw
        // field.
        return authenticationClassName != null ? authenticationClassName : "";
    }

    public void setAuthenticationClassName(String authenticationClassName) {
        Assert.isValidString(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
    }

    /**
     * Loads the class by name and creates a new instance through its no-arg constructor on every
     * call. Loading or instantiation errors propagate to the caller, and the class name must have
     * been set first.
     */
    public Object getAuthentication() throws Exception {
        return Class.forName(authenticationClassName).newInstance();
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * Not validated, so it may be null.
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
            chars[i] ^= (i % 5 == 0) ? 100 : (i % 5 == 1) ? 81 : (i % 5 == 2) ? 13 : (i % 5 == 3) ? 121 : 79;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        if (length == 1) {
            chars[0] ^= 79;
        }
        return chars;
    }
}
