/*
 * Serves the user-administration pages for the account stored in the session: listing the accounts
 * it may manage, adding a user, editing one and deleting several. On a BindEvent it binds itself
 * to the session for each of its four message classes, so each handle method receives its own
 * message type. Every handler reads which button was posted through isFormSubmission. It changes
 * data only when the session account has a DomainAdministration, persisting through
 * AccountPersistRequest or UserDeleter. It then renders a redirect, an internal forward or a JSTL
 * view, and marks the message handled. The accounts one may touch come from getManagedAccounts:
 * the account itself plus the domain accounts it owns, or all of them when the administration
 * allows managing non-owned accounts.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.GroupLister;
import com.elrorio.inet.mft.UserDeleter;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.accounts.validator.UserValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.Filter;
import com.elrorio.util.collections.FilterIterator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handler for ManageUsersMsg AddUserMsg EditUserMsg and DeleteUserMsg.
 **/
public class ManageUsersHandler extends AccountMessageHandler
            implements ManageUsersMsg.Handler,
                       AddUserMsg.Handler,
                       EditUserMsg.Handler,
                       DeleteUserMsg.Handler {
    /**
     * Request parameter names checked by isFormSubmission, either as a parameter's presence or as
     * the value of the PARAM_ACTION parameter.
     */
    private static final String PARAM_ACTION = xorDecode(xorToChars(""));
    private static final String PARAM_SAVE = xorDecode(xorToChars(""));
    private static final String PARAM_ADD_USER = xorDecode(xorToChars(""));
    private static final String PARAM_ADD_PATH = xorDecode(xorToChars(""));
    private static final String PARAM_EDIT_PATH = xorDecode(xorToChars(""));
    private static final String PARAM_DELETE_USER = xorDecode(xorToChars(""));
    private static final String PARAM_CANCEL = xorDecode(xorToChars(""));
    /**
     * Looked up only by position below, so changing the order changes which view, attribute or
     * redirect target each index refers to.
     */
    private static final String[] encodedStrings = new String[]{
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars(""))
    };
    /**
     * The single pattern shared by UserValidator and by expiration-date parsing in setupAccount,
     * so validation and storage accept the same date text.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(xorDecode(xorToChars("")));

    /**
     * For each message class, stores the class under a session attribute and binds this instance,
     * so later messages of that class are routed to the matching handle method.
     */
    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.setAttribute(encodedStrings[10], ManageUsersMsg.class);
        session.bind(ManageUsersMsg.class, this);
        session.setAttribute(encodedStrings[11], AddUserMsg.class);
        session.bind(AddUserMsg.class, this);
        session.setAttribute(encodedStrings[9], EditUserMsg.class);
        session.bind(EditUserMsg.class, this);
        session.setAttribute(encodedStrings[8], DeleteUserMsg.class);
        session.bind(DeleteUserMsg.class, this);
    }

    /**
     * Checks run in order: an add-user post redirects and wins over a delete-user post, which
     * forwards. Anything else shows the list of managed accounts.
     */
    public void handle(ManageUsersMsg msg) {
        View view;
        if (isAddUser(msg)) {
            view = new RedirectView(encodedStrings[17]);
        } else if (isDeleteUser(msg)) {
            view = new InternalResourceView(encodedStrings[16]);
        } else {
            removeManagedAccount(msg);
            Account modelAccount = getAccount(msg.getSession());
            // The list always contains the session account itself, as getManagedAccounts adds it
            // first.
            view = createManageUsersView(getManagedAccounts(msg.getDomain(), modelAccount), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Runs before any other step, on every request to the add form, including GET and cancel.
     */
    public void handle(AddUserMsg msg) {
        removeManagedAccount(msg);
        ResponseResult result = msg.getResult();
        Domain domain = msg.getDomain();
        Account modelAccount = getAccount(msg.getSession());
        DomainAdministration administration = modelAccount.getAdministration();
        // Without an administration nothing is validated or saved, but the form or redirect below
        // is still chosen.
        if (administration != null) {
            if (isSave(msg)) {
                // The validator reports problems into result, and result.isSuccess() decides both
                // whether to persist and which view to render.
                new UserValidator(modelAccount, DATE_FORMAT).validate(msg, result);
                if (result.isSuccess()) {
                    // The new account gets one resource, the VFS root separator, backed by the
                    // submitted root path and default AccessPermissions.
                    VirtualLocalFileDescriptor descriptor =
                            new VirtualLocalFileDescriptor(
                                    VfsPaths.getSeparator(),
                                    new AccessPermissions(),
                                    msg.getRootPath(),
                                    true);
                    Account account = new Account(
                            msg.getUsername(),
                            msg.getLogin(),
                            msg.getPassword().toCharArray(),
                            new VirtualFileDescriptor[]{descriptor},
                            null);
                    // Recording the creator's login as owner makes getOwnedAccounts return the new
                    // account for that login and lets a cascading delete reach it.
                    account.setOwner(modelAccount.getLogin());
                    // Per-account quotas are written only when the administration does not share
                    // quotas.
                    setupAccount(account, msg, administration, !administration.isShareQuotas());
                    new AccountPersistRequest(domain, account).execute();
                }
            }
        }
        View view;
        // && binds tighter than ||, so this redirects on cancel or on a successful save. A failed
        // save or a plain GET redraws the form with the result's errors.
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            view = new RedirectView(encodedStrings[3]);
        } else {
            view = createAddUserView(modelAccount, msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Edits the account selected through getManagedAccount, while permissions and the validator
     * use the session account.
     */
    public void handle(EditUserMsg msg) {
        ResponseResult result = msg.getResult();
        Account account = getAccount(msg.getSession());
        Account accountToEdit = getManagedAccount(msg);
        DomainAdministration administration = account.getAdministration();
        if (administration != null) {
            if (isSave(msg)) {
                new UserValidator(account, DATE_FORMAT).validate(msg, result);
                if (result.isSuccess()) {
                    // Quotas are written when they are not shared, or when the editor does not own
                    // the edited account, for example when editing its own entry.
                    setupAccount(accountToEdit, msg, administration, !administration.isShareQuotas() || !account.isOwnerOf(accountToEdit));
                    // Runs only after validation succeeds, so an invalid form leaves the resource
                    // order unchanged.
                    setupResources(accountToEdit, msg);
                    new AccountPersistRequest(msg.getDomain(), accountToEdit).execute();
                    // When users edit themselves, the session copy is replaced so later requests
                    // see the saved values.
                    if (account.equals(accountToEdit)) {
                        setAccount(accountToEdit, msg.getSession());
                    }
                }
            }
        }
        View view;
        // The managed-account selection is removed only when leaving the form. The add-path and
        // edit-path forwards below keep it for the page they forward to.
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            removeManagedAccount(msg);
            view = new RedirectView(encodedStrings[3]);
        } else if (isAddPath(msg)) {
            view = new InternalResourceView(encodedStrings[5]);
        } else if (isEditPath(msg)) {
            view = new InternalResourceView(encodedStrings[4]);
        } else {
            view = createEditUserView(account, msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Deletes only the posted logins that are non-blank and belong to the session account's
     * managed set. Any other login is skipped silently.
     */
    public void handle(DeleteUserMsg msg) {
        Account account = getAccount(msg.getSession());
        String[] logins = msg.getLogins();
        if (account.getAdministration() != null) {
            if (logins != null) {
                Domain domain = msg.getDomain();
                boolean deleteOwnedAccounts = msg.isDeleteOwnedAccounts();
                // Computed once before the loop. Since getManagedAccounts adds the session
                // account, its own login is part of this set.
                Set managedLogins = getManagedLogins(domain, account);
                for (int i = 0, loginsLength = logins.length; i < loginsLength; i++) {
                    String login = logins[i];
                    if (StringTools.isValidString(login) && managedLogins.contains(login)) {
                        deleteUser(domain, login, deleteOwnedAccounts);
                    }
                }
            }
        }
        // Redirects whatever happened, including when there is no administration or no logins were
        // posted.
        new RedirectView(encodedStrings[3]).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Deletes the login, then, if asked, recurses into every account whose owner equals that
     * login. Whole ownership chains are removed: A owns B, B owns C, so deleting A also deletes B
     * and C.
     */
    private void deleteUser(Domain domain, String login, boolean deleteOwnedAccounts) {
        new UserDeleter(domain, login).execute();
        Iterator ownedAccounts;
        if (deleteOwnedAccounts) {
            // Listed after the owner's deletion through a fresh AccountLister call.
            ownedAccounts = getOwnedAccounts(domain, login);
            while (ownedAccounts.hasNext()) {
                deleteUser(domain, ((Account) ownedAccounts.next()).getLogin(), deleteOwnedAccounts);
            }
        }
    }

    /**
     * Shared by add and edit, as EditUserMsg is passed where an AddUserMsg is expected.
     */
    private void setupAccount(Account account, AddUserMsg msg, DomainAdministration administration, boolean setupQuotas) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        account.setPhone(getPhone(msg));
        // With group assignment disallowed the current group is left untouched; when allowed,
        // unchecking the option clears it to null.
        if (administration.isAllowGroupAssignment()) {
            account.setGroupName(msg.isAssignToGroup() ? msg.getGroupName() : null);
        }
        try {
            // A date that fails to parse is stored as no expiration rather than failing the save.
            account.setExpirationDate(msg.isExpiresOnDate() ? msg.getExpirationDate(DATE_FORMAT) : null);
        } catch (ParseException e) {
            account.setExpirationDate(null);
        }
        account.setEnabled(msg.isEnabled());
        account.setSecured(msg.isSecured());
        account.setPasswordChangingAllowed(msg.isAllowedPasswordChange());
        account.setEmailFileTransferAllowed(msg.isEnabledEmailFileTransfer());
        // Phone authentication is left unchanged unless the administration allows setting it.
        if (administration.isAllowSetPhoneAuth()) {
            account.setUsePhoneAuthentication(msg.isUsePhoneAuthentication());
        }
        // Each of the three quotas is replaced by a new Quota when its checkbox is on and set to
        // null when off.
        if (setupQuotas) {
            Quota quota;
            quota = msg.isUploadsQuotaEnabled() ?
                    new Quota(msg.getMaxUploadsBytes(), msg.getUploadsResetPeriod()) : null;
            account.setUploadsQuota(quota);
            quota = msg.isDownloadsQuotaEnabled() ?
                    new Quota(msg.getMaxDownloadsBytes(), msg.getDownloadsResetPeriod()) : null;
            account.setDownloadsQuota(quota);
            quota = msg.isTransfersQuotaEnabled() ?
                    new Quota(msg.getMaxTransfersBytes(), msg.getTransfersResetPeriod()) : null;
            account.setTransfersQuota(quota);
        }
    }

    /**
     * Protected, unlike the other view builders, so a subclass can change the list page.
     */
    protected View createManageUsersView(Collection accounts, AccountMsg msg) {
        View view = new JstlView(encodedStrings[6]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(encodedStrings[7], accounts);
        return view;
    }

    private View createAddUserView(Account account, AddUserMsg msg) {
        View view = new JstlView(encodedStrings[2]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(encodedStrings[1], getDomainGroupNames(msg.getDomain()));
        view.addObject(encodedStrings[0], account);
        return view;
    }

    /**
     * The model account under encodedStrings[0] is the session account, while quota and directory
     * monitors describe the account being edited.
     */
    private View createEditUserView(Account modelAccount, AddUserMsg msg) {
        Domain domain = msg.getDomain();
        Account account = getManagedAccount(msg);
        View view = new JstlView(encodedStrings[12]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(encodedStrings[1], getDomainGroupNames(msg.getDomain()));
        view.addObject(encodedStrings[0], modelAccount);
        view.addObject(encodedStrings[15], ""); //NON-NLS
        view.addObject(encodedStrings[14], getAccountQuota(account, domain));
        view.addObject(encodedStrings[13], getDirectoryMonitors(account, domain));
        return view;
    }

    private boolean isAddUser(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_USER, msg);
    }

    private boolean isDeleteUser(AccountMsg msg) {
        return isFormSubmission(PARAM_DELETE_USER, msg);
    }

    private boolean isAddPath(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_PATH, msg);
    }

    private boolean isEditPath(AccountMsg msg) {
        return isFormSubmission(PARAM_EDIT_PATH, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    /**
     * False for any non-POST request. A parameter counts when it is present with any value, even
     * empty, or when PARAM_ACTION carries its name. Example: a POST with PARAM_ACTION set to
     * PARAM_SAVE's value makes isSave true with no save parameter.
     */
    private boolean isFormSubmission(String param, AccountMsg msg) {
        RequestContext request = msg.getRequestContext();
        return request.isPostMethod() &&
               (request.getParameter(param) != null || param.equals(request.getParameter(PARAM_ACTION)));
    }

    /**
     * A HashSet, so the session account also found in the domain listing appears once, by Account
     * equality. Without an administration the result holds only the session account.
     */
    private Set getManagedAccounts(Domain domain, Account account) {
        Set accounts = new HashSet();
        accounts.add(account);
        DomainAdministration administration = account.getAdministration();
        Account[] domainAccounts = getDomainAccounts(domain);
        for (int i = 0, accountsLength = domainAccounts.length; i < accountsLength; ++i) {
            Account domainAccount = domainAccounts[i];
            if (administration != null) {
                if (administration.isManageNonOwned() || account.isOwnerOf(domainAccount)) {
                    accounts.add(domainAccount);
                }
            }
        }
        return accounts;
    }

    private Set getManagedLogins(Domain domain, Account account) {
        Set logins = new HashSet();
        for (Iterator it = getManagedAccounts(domain, account).iterator(); it.hasNext();) {
            logins.add(((Account) it.next()).getLogin());
        }
        return logins;
    }

    /**
     * TreeSet gives the form sorted, duplicate-free group names.
     */
    private Set<String> getDomainGroupNames(Domain domain) {
        Set<String> groupNames = new TreeSet<String>();
        Group[] groups = new GroupLister(domain).execute().getGroups();
        for (int i = 0, groupsLength = groups.length; i < groupsLength; ++i) {
            groupNames.add(groups[i].getName());
        }
        return groupNames;
    }

    private Account[] getDomainAccounts(Domain domain) {
        return new AccountLister(domain).execute().getAccounts();
    }

    /**
     * Filters lazily over one snapshot of the domain accounts taken when this method is called.
     */
    private Iterator getOwnedAccounts(Domain domain, final String login) {
        // keeps only the accounts owned by the given login
        return FilterIterator.adapt(ArrayIterator.iterator(getDomainAccounts(domain)), new Filter() {
            public boolean accept(Object item) {
                return login.equals(((Account) item).getOwner());
            }
        });
    }

    /**
     * Drops resources whose path is not among the submitted paths and swaps the others toward
     * their path's index. The i-- re-checks the element shifted into slot i after a removal.
     * Example: resources A,B,C with paths B,A: A swaps with B to give B,A,C; A then matches; C is
     * removed, leaving B,A. Submitted paths with no matching resource add nothing.
     */
    private void setupResources(Account account, EditUserMsg msg) {
        List resources = new ArrayList(Arrays.asList(account.getResources()));
        List paths = Arrays.asList(msg.getPaths());
        for (int i = 0; i < resources.size(); ++i) {
            int index = paths.indexOf(((VirtualFileDescriptor)resources.get(i)).getPath());
            if (index == -1) {
                resources.remove(i--);
            } else if (index != i) {
                Collections.swap(resources, i, index);
            }
        }
        account.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));
    }

    /**
     * Only a one-character input is changed here; with the 0x71 applied at index 0 in xorDecode,
     * it ends up XORed with 0x21 ^ 0x71 = 0x50.
     */
    private static char[] xorToChars(String stringValue) {
        char[] chars = stringValue.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // Works in place on the argument array, and the five-position key cycle restarts at index
        // 5.
        char[] decodedChars = chars;
        for (int i = 0, charsLength = decodedChars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= 0x71;
                    continue;
                case 1:
                    decodedChars[i] ^= 0x0d;
                    continue;
                case 2:
                    decodedChars[i] ^= 0x62;
                    continue;
                case 3:
                    decodedChars[i] ^= 0x5a;
                    continue;
                default:
                    decodedChars[i] ^= 0x21;
                    continue;
            }
        }
        return new String(decodedChars).intern();
    }
}
