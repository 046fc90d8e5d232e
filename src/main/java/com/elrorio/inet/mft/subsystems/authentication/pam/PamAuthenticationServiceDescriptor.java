/*
 * Holds the two settings of a PAM authentication service, the debug flag and the account template
 * name, as a mutable bean. These are the same two settings that PamAuthenticationService takes in
 * its constructor. The argument constructor goes through the setters. The no-argument one keeps
 * the Java defaults, debug off and a null template. toString returns one interned description
 * shared by all instances.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;

public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private boolean debugEnabled;
    private String accountTemplate;
    
    /**
     * Computed once when the class loads and shared by every instance.
     */
    private final static String description = decodeString(prepareChars(""));

    public PamAuthenticationServiceDescriptor(boolean debugEnabled,
                                              String accountTemplate) {
        setDebugEnabled(debugEnabled);
        setAccountTemplate(accountTemplate);
    }
    
    public PamAuthenticationServiceDescriptor() {
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return description;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String value)
    {
      char[] chars = value.toCharArray();
      int length = chars.length;
      if (length == 1) {
        // Only a one-character input is changed here; longer values come back as the unchanged
        // copy.
        chars[0] = ((char)(0x1F ^ chars[0]));
      }
      return chars;
    }

    // XORs every char with a key cycling over five values.
    private static String decodeString(char[] chars)
    {
      int length = chars.length;
      for (int i = 0; length > i; i++)
      {
        char current = chars[i];
        int key;
        switch (i % 5)
        {
        case 0:
          key = 87;
          break;
        case 1:
          key = 42;
          break;
        case 2:
          key = 9;
          break;
        case 3:
          key = 59;
          break;
        default:
          key = 31;
        }

        // The passed array is overwritten in place before it is turned into an interned String.
        chars[i] = ((char)(current ^ key));
      }
      return new String(chars).intern();
    }
}
