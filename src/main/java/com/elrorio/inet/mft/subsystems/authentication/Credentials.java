/*
 * Holds the login, password, client IP and domain of one sign-in attempt in final fields read
 * through getters; AccountAuthenticationService.authenticate takes it as input. The constructor
 * adds one to AuthenticationException.instanceCount when AbstractEvent.counter is nonzero, and
 * toString adds one to AbstractEvent.counter when instanceCount is nonzero, so the two classes
 * share this static state. toString builds its text from a static table whose entries are made at
 * class load by stringToChars and then charsToString.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.event.AbstractEvent;

public class Credentials{

    private final String login;
    private final String password;
    private final String clientIp;
    private final String domain;

    public Credentials(String login, String password, String clientIp, String domain) {
        int count = AuthenticationException.instanceCount;
        this.login = login;
        this.password = password;
        this.clientIp = clientIp;
        this.domain = domain;
        if (AbstractEvent.counter != 0) {
            count++;
            AuthenticationException.instanceCount = count;
        }
    }


    public String getLogin() {
        return login;
    }


    public String getPassword() {
        return password;
    }


    public String getClientIp() {
        return clientIp;
    }


    public String getDomain() {
        return domain;
    }

    private static final String[] strings = new String[]{
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
    };

    @Override
    public String toString() {
        int count = AuthenticationException.instanceCount;
        // The text interleaves table entries with the login, client IP and domain, each closed by
        // a single quote, and ends with a brace; the password is left out.
        String result = strings[0] + login +
                '\'' + strings[3] + strings[2] + clientIp +
                '\'' + strings[1] + domain + '\'' +
                '}';
        if (count != 0) {
            AbstractEvent.counter++;
        }
        return result;
    }

    private static char[] stringToChars(String str){
        char[] chars = str.toCharArray();
        // Only a one-character string is masked here; longer strings go to charsToString
        // unchanged.
        if(chars.length==1)
            chars[0] ^= '\t';
        return chars;
    }

    // decodes an XOR-masked entry of the string table
    private static String charsToString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            // The key cycles every five indexes: index 7 gives 7 % 5 = 2 and is XORed with 'y',
            // and index 5 starts again at ' '.
            chars[i] ^=  switch (i % '\005') {
                case 0 -> ' ';
                case 1 -> 's';
                case 2 -> 'y';
                case 3 -> '\035';
                default -> '\t';
            };
        }
        // Interning makes equal table entries share one String instance.
        return (new String(chars)).intern();
    }
}
