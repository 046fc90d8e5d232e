/*
 * Builds string-rewriting functions that replace variable patterns in configuration text with
 * runtime values such as the working directory, a domain, a user name, a password, a formatted
 * date, a line separator or a reset link. The static initializer fills every pattern field once by
 * passing its literal through toKeyedChars and then decodeStrings. Each factory method pairs one
 * pattern with its value in a RegexValueReplacer, or in a RegexValueSubstituter for the query and
 * column patterns. Several are chained with then, so one call applies them left to right. The
 * class has no instances and keeps all of its state in static final fields.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.RegexValueReplacer;
import com.elrorio.util.functor.RegexValueSubstituter;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * A class to process replacement variables in the Mft Server's configuration strings.
 * <p/>
 * Certain types of strings can contain variables that will be dynamically substituted with another values.
 * Those variables are represented by a simple regular expression so that it is possible to cover a wide range of cases.
 */
public class Variables
{
    /**
     * These four public arrays are assigned only in the static initializer, but callers can still
     * overwrite their elements because they are arrays.
     */
    public static final String[] TEMPLATE_VARIABLES;
    public static final String[] PATH_VARIABLES;
    public static final String[] AUTHENTICATION_VARIABLES;
    public static final String[] EMAIL_VARIABLES;
    /**
     * Only CRLF, DATE and RESET_PASSWORD_URI go through decorate. The other patterns are used
     * exactly as produced by decodeStrings.
     */
    private static final String DECORATION = "";
    private static final String INSTALLDIR;
    private static final String DOMAIN;
    private static final String USERNAME;
    private static final String PASSWORD;
    private static final String CRLF;
    private static final String DATE;
    private static final String RESET_PASSWORD_URI;
    private static final String DATE_FORMAT;
    private static final String QUERYATTR_PATTERN;
    private static final String DBCOLUMN_PATTERN;
    private static final String VARIABLE;

    public static int initCounter = 0;

    public static String decorate( String var) {
        return DECORATION + var + DECORATION;
    }

    /**
     * getInstallDir runs once, when the filter is built. Applying the filter later does not
     * re-read the working directory.
     */
    public static UnaryFunction<String, String> installdirFilter() {
        return new RegexValueReplacer( INSTALLDIR, getInstallDir());
    }

    public static UnaryFunction<String, String> domainFilter(String domain) {
        return new RegexValueReplacer( DOMAIN, domain);
    }

    public static UnaryFunction<String, String> usernameFilter(String username) {
        return new RegexValueReplacer( USERNAME, username);
    }

    public static UnaryFunction<String, String> passwordFilter(String password) {
        return new RegexValueReplacer( PASSWORD, password);
    }

    /**
     * The map replacements run first. If a value from vars itself contains the install-dir, domain
     * or user-name pattern, the later filters in the chain replace that pattern too.
     */
    public static UnaryFunction<String, String> templateFilter(String domain, String username, Map<String, String> vars) {
        return RegexValueReplacer.make( vars)
                .then( installdirFilter())
                .then( domainFilter( domain))
                .then( usernameFilter( username));
    }

    public static UnaryFunction<String, String> templateFilter(String domain, String username) {
        return installdirFilter()
                .then(domainFilter(domain))
                .then(usernameFilter(username));
    }

    public static UnaryFunction<String, String> authenticationFilter(String username, String password) {
        return usernameFilter( username).then( passwordFilter( password));
    }

    public static UnaryFunction<String, String> emailFilter(String username)
    {
        return usernameFilter( username).then( newLineFilter());
    }

    /**
     * new String copies the characters out of the array. Clearing the array afterwards does not
     * affect the built filter.
     */
    public static UnaryFunction<String, String> emailPasswordFilter(char[] password)
    {
        return passwordFilter( new String( password)).then( newLineFilter());
    }

    /**
     * The filters apply in a fixed order: user name first, then the date, then line endings.
     */
    public static UnaryFunction<String, String> passwordRemainderEmailFilter(String username, Date date) {
        return usernameFilter( username)
                .then( dateFilter( date))
                .then( newLineFilter());
    }

    public static UnaryFunction<String, String> resetPasswordEmailFilter(String resetUri) {
        return new RegexValueReplacer( RESET_PASSWORD_URI, resetUri).then( newLineFilter());
    }

    public static UnaryFunction<String, String> newLineFilter() {
        // The replacement comes from the system property named by strings[1]. If that property is
        // unset, it falls back to "\n". The property is read when the filter is built.
        return new RegexValueReplacer( CRLF, System.getProperty(strings[1], "\n"));
    }

    public static UnaryFunction<String, String> dateFilter(Date date) {
        return dateFilter( date, DATE_FORMAT);
    }

    public static UnaryFunction<String, String> dateFilter( Date date, String format) {
        // A new SimpleDateFormat is made on each call, using the default locale and time zone. The
        // date is formatted once here, so every use of the filter inserts the same text. An
        // invalid format pattern throws IllegalArgumentException.
        return new RegexValueReplacer( DATE, new SimpleDateFormat( format).format( date));
    }

    /**
     * Both pattern factories pass VARIABLE as the substitution. They differ only in the pattern
     * they match.
     */
    public static UnaryFunction<String, String> dbcolumnPattern() {
        return new RegexValueSubstituter( DBCOLUMN_PATTERN, VARIABLE);
    }

    public static UnaryFunction<String, String> queryattrPattern() {
        return new RegexValueSubstituter( QUERYATTR_PATTERN, VARIABLE);
    }

    /**
     * Get the installation root directory of the Mft Server.
     */
    public static String getInstallDir() {
        try {
            // new File("") resolves to the process working directory. strings[0] is then treated
            // as a regular expression, and every match is removed from that path.
            return new File( "").getCanonicalPath().replaceAll( strings[0], "");
        } catch (IOException ignored) {
        }
        // Reached only when getCanonicalPath throws IOException; the error is not reported.
        return "";
    }

    /**
     * Holds two helper values: index 0 is the regex used by getInstallDir, and index 1 is the
     * property name used by newLineFilter.
     */
    private static final String[] strings;
    private Variables()
    {
    }

    static {
    // The array is filled completely before being published through strings.
    String[] table = new String[2];
    PASSWORD = decodeStrings( toKeyedChars( ""));
    DOMAIN = decodeStrings( toKeyedChars( ""));
    QUERYATTR_PATTERN = decodeStrings( toKeyedChars( ""));
    INSTALLDIR = decodeStrings( toKeyedChars( ""));
    DATE_FORMAT = decodeStrings( toKeyedChars( ""));
    DBCOLUMN_PATTERN = decodeStrings( toKeyedChars( ""));
    USERNAME = decodeStrings( toKeyedChars( ""));
    VARIABLE = decodeStrings( toKeyedChars( ""));
    table[0] = decodeStrings( toKeyedChars( ""));
    table[1] = decodeStrings( toKeyedChars( ""));
    strings = table;
    TEMPLATE_VARIABLES = new String[] {
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( ""))
    };
    PATH_VARIABLES = new String[] {
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( ""))
    };
    AUTHENTICATION_VARIABLES = new String[] {
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( ""))
    };
    EMAIL_VARIABLES = new String[] {
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( "")),
            decodeStrings( toKeyedChars( ""))
    };
    CRLF = decorate( decodeStrings( toKeyedChars( "")));
    DATE = decorate( decodeStrings( toKeyedChars( "")));
    RESET_PASSWORD_URI = decorate( decodeStrings( toKeyedChars( "")));
}

    /**
     * A one-character input gets an extra XOR with 87 here. decodeStrings then applies its own XOR
     * at index 0, so that character goes through both 87 and 39. Longer inputs are passed on
     * unchanged.
     */
    private static char[] toKeyedChars(final String string) { char[] buf = string.toCharArray(); if (buf.length == 1) {buf[0] ^= 87; } return buf; }

    /**
     * Each character is XORed in place with one of five constants, chosen by its index mod 5. For
     * example, index 7 gives 7 % 5 = 2, which selects 110. The key repeats every five characters.
     * The given array is modified, and the result is interned so that equal values share one
     * instance.
     */
    private static String decodeStrings(final char[] table) {
    for (int i = 0, len = table.length; i < len; i += 1) { char c = table[i];
    switch (i % 5) { case 0: { c ^= 39; break ; } case 1: { c ^= 47; break ; } case 2: { c ^= 110; break ; } case 3: { c ^= 90; break ; } default: { c ^= 87; break ; } }
    table[i] = c; }
    return new String(table).intern(); }
}
