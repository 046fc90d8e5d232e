/*
 * Holds the settings for authenticating against a database: connection URL and credentials, the
 * SQL text, an account template name, an optional password hasher class and a statement type.
 * Every constructor that takes values routes them through the setters, so the URL must pass
 * Assert.isValidString and the username, password and SQL must be non-null. The template, hasher
 * and statement type are stored unchecked. Getters for the URL, credentials, SQL and hasher name
 * turn null into an empty string.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private String url;
    private String username;
    private String password;
    private String sql;
    private String accountTemplate;
    private String hasherClassName;
    private String statementType;

    /**
     * The label that toString returns, decoded once when the class initializes.
     */
    private final static String text = decode(toKeyedChars(""));

    /**
     * Candidate values for statementType; setStatementType does not restrict the field to them.
     */
    public static final String STORED_PROCEDURE_STATEMENT = decode(toKeyedChars(""));
    public static final String QUERY_STATEMENT = decode(toKeyedChars(""));

    public DBAuthenticationServiceDescriptor(String url, String username, String password, String sql,
                                             String accountTemplate, String hasherClassName, String statementType) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setSql(sql);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setStatementType(statementType);
    }

    public DBAuthenticationServiceDescriptor() {
    }

    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        // Passes the source's raw fields into the validating constructor, so the source must
        // itself hold values its setters accept.
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.sql,
                descriptor.accountTemplate, descriptor.hasherClassName, descriptor.statementType);
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username != null ? username : "";
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getSql() {
        return sql != null ? sql : "";
    }

    public void setSql(String sql) {
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName != null ? hasherClassName : "";
    }

    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }

    public Hasher getHasher() throws Exception {
        // Returns null when no usable class name is set. Otherwise it loads the class and creates
        // a new instance on each call, and a class that is not a Hasher fails with
        // ClassCastException.
        return StringTools.isValidString(hasherClassName) ? (Hasher) Class.forName(hasherClassName).newInstance() : null;
    }

    public String getStatementType() {
        // Unlike most getters here, this one returns null when unset.
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    @Override
    public String toString() {
        return text;
    }

    public void setAccountsDirectory(String accountsDirectory) {
    }

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5 == 0) ? 59 : (i % 5 == 1) ? 47 : (i % 5 == 2) ? 46 : (i % 5 == 3) ? 22 : 12;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        if (length == 1) {
            // A one-char input is XORed with 12 here and with 59 at index 0 in decode.
            chars[0] ^= 12;
        }
        return chars;
    }
}
