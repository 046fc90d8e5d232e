package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Date;

/**
 * The settings new accounts are made with: the virtual files to map, group, owner, quotas.
 */
public class AccountTemplate {

    private static final String[] NO_KEYS = new String[0];

    private final String name;
    private String username = "";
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


    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        Assert.notNull(name);
        this.name = name;
        setResources(resources);
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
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

    /**
     * @return the login of the account that owns this one, empty when none does
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner != null ? owner : "";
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

    /**
     * Makes an account with this template's settings; the filter fills in the variables of the
     * user name, the e-mail address and the real paths of the mapped files.
     */
    public Account createAccount(String login, String password, UnaryFunction<String, String> filter) {
        VirtualFileDescriptor[] files = new VirtualFileDescriptor[resources.length];
        for (int i = 0; i < resources.length; i++) {
            files[i] = (VirtualFileDescriptor) resources[i].copy();
            if (files[i] instanceof VirtualLocalFileDescriptor) {
                VirtualLocalFileDescriptor local = (VirtualLocalFileDescriptor) files[i];
                local.setRealPath(filter.evaluate(local.getRealPath()));
            }
        }
        Account account = new Account(login, filter.evaluate(username), password.toCharArray(), files, expirationDate);
        account.setOwner(owner);
        account.setGroupName(groupName);
        account.setBindedKeys((String[]) bindedKeys.clone());
        account.setSecured(secured);
        account.setEnabled(enabled);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setEmailAddress(filter.evaluate(emailAddress));
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        account.setIgnorePasswordAgingRules(ignorePasswordAgingRules);
        account.setPhone(phone != null ? new Phone(phone) : null);
        account.setUploadsQuota(uploadsQuota != null ? new Quota(uploadsQuota) : null);
        account.setDownloadsQuota(downloadsQuota != null ? new Quota(downloadsQuota) : null);
        account.setTransfersQuota(transfersQuota != null ? new Quota(transfersQuota) : null);
        account.setAdministration(administration != null ? new DomainAdministration(administration) : null);
        return account;
    }

    public String toString() {
        return name;
    }
}
