package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;

public class AuthenticationRequest {
    private Object sessionAttributes;
    private Object limitAttributes;
    private Object accountAttributes;
    private Object userContext;
    private Object userData;
    private Object quota;
    private Object group;
    private boolean createAllowed;
    private boolean accountLoadAllowed;
    private boolean accountCreationAllowed;
    private String privateData;
    private boolean accountCreationEnabled;
    private String domain;
    private String password;
    private String login;
    private Object accountData;
    private Object accountOptions;
    private Object accountProperties;
    private Object account;
    private String text3;
    private String text2;
    private String text;

    public AuthenticationRequest(String text, String text2, String text3) {
        this.text = text;
        this.text2 = text2;
        this.text3 = text3;
    }

    public Object getAccount() {
        return account;
    }

    public Object getAccountProperties() {
        return accountProperties;
    }

    public Object getAccountOptions() {
        return accountOptions;
    }

    public Object getAccountData() {
        return accountData;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isAccountCreationEnabled() {
        return accountCreationEnabled;
    }

    public String getPrivateData() {
        return privateData;
    }

    public boolean isAccountCreationAllowed() {
        return accountCreationAllowed;
    }

    public void setResult(Account account, Group group, VirtualFileSystem virtualFileSystem) {
    }

    public boolean isAccountLoadAllowed() {
        return accountLoadAllowed;
    }

    public Object setAuthenticated(Account account, Group group, VirtualFileSystem virtualFileSystem) {
        return null;
    }

    public boolean isCreateAllowed() {
        return createAllowed;
    }

    public Object getGroup() {
        return group;
    }

    public Object getQuota() {
        return quota;
    }

    public Object getUserData() {
        return userData;
    }

    public Object getUserContext() {
        return userContext;
    }

    public Object getAccountAttributes() {
        return accountAttributes;
    }

    public Object getLimitAttributes() {
        return limitAttributes;
    }

    public Object getSessionAttributes() {
        return sessionAttributes;
    }
}
