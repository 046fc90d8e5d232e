package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Date;

/**
 * A user account: its sign-in name and password, the virtual files mapped for it, its group,
 * owner, quotas and settings.
 */
public class Account {

    private static final VirtualFileDescriptor[] NO_RESOURCES = new VirtualFileDescriptor[0];
    private static final String[] NO_KEYS = new String[0];

    private String login;
    private String username;
    private Password password;
    private VirtualFileDescriptor[] resources;
    private Date expirationDate;
    private String owner = "";
    private String groupName;
    private String[] bindedKeys = NO_KEYS;
    private boolean secured;
    private boolean enabled = true;
    private boolean passwordChangingAllowed;
    private boolean emailFileTransferAllowed;
    private String emailAddress = "";
    private boolean usePhoneAuthentication;
    private boolean ignorePasswordAgingRules;
    private Phone phone;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private DomainAdministration administration;

    public Account() {
        this.login = "";
        this.username = "";
        this.password = new Password();
        this.resources = NO_RESOURCES;
    }

    public Account(String login, String username, char[] password, VirtualFileDescriptor[] resources,
                   Date expirationDate) {
        Assert.notNull(login);
        Assert.notNull(username);
        Assert.notNull(password);
        this.login = login;
        this.username = username;
        this.password = new Password(password);
        setResources(resources);
        this.expirationDate = expirationDate;
    }

    public Account(Account other) {
        this.login = other.login;
        this.username = other.username;
        this.password = new Password(other.password);
        this.resources = copy(other.resources);
        this.expirationDate = other.expirationDate;
        this.owner = other.owner;
        this.groupName = other.groupName;
        this.bindedKeys = (String[]) other.bindedKeys.clone();
        this.secured = other.secured;
        this.enabled = other.enabled;
        this.passwordChangingAllowed = other.passwordChangingAllowed;
        this.emailFileTransferAllowed = other.emailFileTransferAllowed;
        this.emailAddress = other.emailAddress;
        this.usePhoneAuthentication = other.usePhoneAuthentication;
        this.ignorePasswordAgingRules = other.ignorePasswordAgingRules;
        this.phone = other.phone != null ? new Phone(other.phone) : null;
        this.uploadsQuota = other.uploadsQuota != null ? new Quota(other.uploadsQuota) : null;
        this.downloadsQuota = other.downloadsQuota != null ? new Quota(other.downloadsQuota) : null;
        this.transfersQuota = other.transfersQuota != null ? new Quota(other.transfersQuota) : null;
        this.administration = other.administration != null ? new DomainAdministration(other.administration) : null;
    }

    private static VirtualFileDescriptor[] copy(VirtualFileDescriptor[] resources) {
        VirtualFileDescriptor[] result = new VirtualFileDescriptor[resources.length];
        for (int i = 0; i < resources.length; i++) {
            result[i] = (VirtualFileDescriptor) resources[i].copy();
        }
        return result;
    }

    public String getLogin() {
        return login;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    /**
     * @return the password (its hash, age and history)
     */
    public Password password() {
        return password;
    }

    public void setPassword(char[] password) {
        Assert.notNull(password);
        this.password.setPassword(password);
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isExpired() {
        return expirationDate != null && !expirationDate.after(new Date());
    }

    /**
     * @return the login of the account that owns this one, empty when none does
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner != null ? owner : "";
    }

    public boolean isOwnerOf(Account account) {
        return login.equals(account.getOwner());
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String[] getBindedKeys() {
        return bindedKeys;
    }

    public void setBindedKeys(String[] bindedKeys) {
        Assert.notNull(bindedKeys);
        this.bindedKeys = bindedKeys;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public boolean getPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    public boolean isEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress != null ? emailAddress : "";
    }

    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }

    public void setUsePhoneAuthentication(boolean usePhoneAuthentication) {
        this.usePhoneAuthentication = usePhoneAuthentication;
    }

    public boolean isIgnorePasswordAgingRules() {
        return ignorePasswordAgingRules;
    }

    public void setIgnorePasswordAgingRules(boolean ignorePasswordAgingRules) {
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public DomainAdministration getAdministration() {
        return administration;
    }

    public void setAdministration(DomainAdministration administration) {
        this.administration = administration;
    }

    public String toString() {
        return login;
    }
}
