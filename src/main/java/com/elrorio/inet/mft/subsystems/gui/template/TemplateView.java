package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

/** Edits an account template: the settings the accounts made from it start with. */
public interface TemplateView {

    void setVisible(Listener listener);

    void setUnvisible();

    AccountTemplate getTemplate();

    void setTemplate(AccountTemplate accountTemplate);

    String getName();

    void setName(String templateName);

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    void showBadNameError();

    String getUsername();

    void setUsername(String username);

    boolean isOwnerSelected();

    void setOwnerSelected(boolean b);

    String getOwner();

    void setOwner(String owner);

    void setOwnerEnabled(boolean b);

    void setOwnerAvailable(boolean b);

    String getEmailAddress();

    void setEmailAddress(String context);

    String getPhoneCode();

    void setPhoneCode(String phoneCode);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    String getGroupName();

    void setGroupName(String groupName);

    String[] getBindedKeys();

    void setBindedKeys(String[] keyNames);

    void selectKeyListElement(int index);

    long getExpirationDate();

    void setExpirationDate(long milliseconds);

    Quota getUploadsQuota();

    void setUploadsQuota(Quota quota);

    Quota getDownloadsQuota();

    void setDownloadsQuota(Quota quota);

    Quota getTransfersQuota();

    void setTransfersQuota(Quota quota);

    boolean isSecured();

    void setSecured(boolean b);

    boolean isEnabled();

    void setEnabled(boolean b);

    boolean getPasswordChangingAllowed();

    void setPasswordChangingAllowed(boolean b);

    boolean isEmailFileTransferAllowed();

    void setEmailFileTransferAllowed(boolean b);

    boolean isUsePhoneAuthentication();

    void setUsePhoneAuthentication(boolean b);

    VirtualFileDescriptor[] getPaths();

    void setPaths(VirtualFileDescriptor[] paths);

    Integer getMaxOwnedCount();

    void setMaxOwnedCount(Integer maxOwned);

    boolean isManageNonOwned();

    void setManageNonOwned(boolean manageNonOwned);

    boolean isAllowGroupAssignment();

    void setAllowGroupAssignment(boolean b);

    boolean isAllowResourceMapping();

    void setAllowResourceMapping(boolean b);

    String getRestrictDir();

    void setRestrictDir(String restrictDir);

    boolean isShareQuotas();

    void setShareQuotas(boolean shareQuotas);

    boolean isAllowSetPhoneAuth();

    void setAllowSetPhoneAuth(boolean b);

    void addVariable(String variableName);

    interface Listener {

        void onSubmit(TemplateView view);

        void onCancel(TemplateView view);

        void onAddVariable(TemplateView view);

        void onOwnerSelected(TemplateView view, boolean owner);

        void onKeyListElementChanged(TemplateView view, int selectedIndex);
    }
}
