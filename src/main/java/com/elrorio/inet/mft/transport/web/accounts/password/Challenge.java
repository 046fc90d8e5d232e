package com.elrorio.inet.mft.transport.web.accounts.password;

import java.util.Date;

/**
 * A lost-password challenge: the random id sent by email that lets a user of a domain set a new
 * password until it expires. Kept as a bean in the challenge file.
 */
public class Challenge {
    private String id;
    private String domain;
    private String login;
    private Date expirationDate;
    private boolean used;

    public Challenge() {
    }

    public Challenge(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isExpired() {
        return expirationDate != null && expirationDate.before(new Date());
    }
}
