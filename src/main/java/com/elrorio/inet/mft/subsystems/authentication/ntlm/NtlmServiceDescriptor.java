/*
 * Configuration holder for the NTLM service: host, Windows domain and an optional account template
 * name. The setters reject host and domain values that fail Assert.isValidString. The full
 * constructor routes through the setters so the same checks apply, while the no-argument
 * constructor leaves all three fields null. toString joins the values with texts from a table
 * built at class load by toXorChars and decode.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;

public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {

    private String host;
    private String windowsDomain;
    private String accountTemplate;

    public static boolean controlFlag;
    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),};

    public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
        setHost(host);
        setWindowsDomain(windowsDomain);
        setAccountTemplate(accountTemplate);
    }

    public NtlmServiceDescriptor() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public void setWindowsDomain(String windowsDomain) {
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * No check here: null means no template, which the panel produces when account creation is
     * switched off.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        // Each value is followed by a quote; a null value prints as null.
        return "" +
                strings[1] + host + '\'' +
                strings[0] + windowsDomain + '\'' +
                strings[2] + accountTemplate + '\'' +
                "";
    }

    /**
     * Only a one-character string is XORed, here with 38.
     */
    private static char[] toXorChars(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 38);
        }
        return charArray;
    }

    /**
     * XOR keys by index mod 5 are 28, 111, 38, 125 and 38, and the result is interned.
     */
    private static String decode(char[] charArray) {

        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            char sChar = charArray[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 38;
                    break;
            }
            charArray[i] = (char) (sChar ^ key);
        }
        return new String(charArray).intern();    }
}
