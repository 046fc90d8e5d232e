/*
 * Checks web requests that create or edit user accounts, recording problems as error keys on the
 * ResponseResult. validate dispatches on message type. Adding a user first passes a chain of
 * early-exit checks: a non-empty login, the license user limit, a login unique in the domain, and
 * the owner's cap on owned accounts. It then runs the password, root path, expiration date and
 * quota checks in turn. Editing runs only the date and quota checks. The owner account supplies
 * the domain administration settings, and one date format serves every call.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.management.server.ConnectionLimitRequest;
import com.elrorio.inet.mft.management.server.LicenseInfoReader;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.mft.DomainLimitReader;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserValidator
implements Validator {
    /**
     * Account creating the users; its administration settings and its isOwnerOf test drive the
     * root path and owned-count checks.
     */
    private Account owner;
    /**
     * Pattern the expiration date text must parse with; its pattern string is also passed with the
     * error.
     */
    private SimpleDateFormat format;
    /**
     * Each check reports through a fixed slot of this array, so reordering entries changes which
     * message a failure reports.
     */
    private static final String[] errorKeys = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public UserValidator(Account owner, SimpleDateFormat format) {
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(format);
        this.format = format;
    }

    public void validate(WebMsg msg, ResponseResult response) {
        // EditUserMsg is tested first because it is passed where AddUserMsg is expected, so it is
        // a subtype and would otherwise fall into the add branch and face the creation checks.
        if (msg instanceof EditUserMsg) {
            this.validate((EditUserMsg)msg, response);
            return;
        }
        if (msg instanceof AddUserMsg) {
            this.validate((AddUserMsg)msg, response);
            return;
        }
        // An unsupported message type is a programming error rather than bad input, so it throws
        // instead of setting an error key.
        throw new IllegalArgumentException(errorKeys[1] + msg);
    }

    private void validate(AddUserMsg msg, ResponseResult response) {
        String login = msg.getLogin();
        if (!StringTools.isValidString(login)) {
            response.setErrorKey(errorKeys[7]);
            return;
        }
        // The license limit is checked before the login lookup, so a full license is reported even
        // when the login is also taken.
        if (this.isUserCountExceed(msg)) {
            response.setErrorKey(errorKeys[4], this.getLicenseType(msg));
            return;
        }
        if (this.isExistsLogin(login, msg)) {
            response.setErrorKey(errorKeys[6], login);
            return;
        }
        DomainAdministration admin = this.owner.getAdministration();
        // The cap is a nullable reference where null means no cap; testing it before unboxing
        // avoids a NullPointerException.
        if (admin != null && admin.getMaxOwnedCount() != null) {
            int maxOwnedCount = admin.getMaxOwnedCount();
            // The new account is not yet counted, hence >=: with a cap of 3 and 3 owned accounts,
            // a fourth is refused.
            if (this.getOwnedUsersCount(msg) >= maxOwnedCount) {
                response.setErrorKey(errorKeys[5], String.valueOf(maxOwnedCount));
                return;
            }
        }
        // No early return separates these four checks, so all of them run and each may set its own
        // error on the response.
        this.validatePassword(msg, response);
        this.validateRootPath(msg, response);
        this.validateExpirationDate(msg, response);
        this.validateQuotas(msg, response);
    }

    private void validate(EditUserMsg msg, ResponseResult response) {
        this.validateExpirationDate(msg, response);
        this.validateQuotas(msg, response);
    }

    private void validatePassword(AddUserMsg msg, ResponseResult response) {
        new PasswordValidator().validate(msg, response);
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult response) {
        String path = msg.getRootPath();
        String resourcePath = null;
        if (this.owner.getAdministration() != null) {
            resourcePath = this.owner.getAdministration().getRestrictDir();
        }
        boolean allowProxyMapping = this.owner.getAdministration() != null && this.owner.getAdministration().isAllowResourceMapping();
        new VirtualPathValidator(msg.getLogin(), resourcePath, allowProxyMapping).validateRealPath(path, msg, response);
    }

    private void validateExpirationDate(AddUserMsg msg, ResponseResult response) {
        if (msg.isExpiresOnDate()) {
            try {
                // Parsed only to prove the text matches the format; the parsed value is dropped.
                msg.getExpirationDate(this.format);
            }
            catch (ParseException e) {
                response.setErrorKey(errorKeys[0], this.format.toPattern());
            }
        }
    }

    private void validateQuotas(AddUserMsg msg, ResponseResult response) {
        // && binds tighter than ||, so a quota counts only when enabled. Size errors take
        // precedence: downloads enabled with 0 bytes and a 0 period reports slot 3, not slot 2.
        if (msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0L || msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0L || msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <= 0L) {
            response.setErrorKey(errorKeys[3]);
            return;
        }
        if (msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0L || msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0L || msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0L) {
            response.setErrorKey(errorKeys[2]);
            return;
        }
    }

    private boolean isExistsLogin(String login, AddUserMsg msg) {
        Account[] accounts = this.getDomainAccounts(msg);
        for (int i = 0; i < accounts.length; ++i) {
            // Exact, case-sensitive comparison against every account in the domain.
            if (!accounts[i].getLogin().equals(login)) continue;
            return true;
        }
        return false;
    }

    private int getOwnedUsersCount(AddUserMsg msg) {
        int count = 0;
        Account[] accounts = this.getDomainAccounts(msg);
        for (int i = 0; i < accounts.length; ++i) {
            // Counts only accounts for which the owner's isOwnerOf test holds, not every account
            // in the domain.
            if (!this.owner.isOwnerOf(accounts[i])) continue;
            ++count;
        }
        return count;
    }

    private Account[] getDomainAccounts(AddUserMsg msg) {
        // Each call builds a fresh listing, so the login check and the owned count each query the
        // domain separately.
        return new AccountLister(msg.getDomain()).execute().getAccounts();
    }

    private boolean isUserCountExceed(AddUserMsg msg) {
        try {
            // The domain's limit value is handed to ConnectionLimitRequest; a PermissionException
            // from either call means the limit is reached, while any other exception propagates to
            // the caller.
            int reserve = new DomainLimitReader(msg.getDomain()).execute().getValue();
            new ConnectionLimitRequest(msg.getDomain().getEnclosedContext(), reserve).execute();
        }
        catch (PermissionException e) {
            return true;
        }
        return false;
    }

    private String getLicenseType(AddUserMsg msg) {
        return new LicenseInfoReader(msg.getDomain().getEnclosedContext()).execute().getLicenseInfo().getName();
    }

    // Decodes the obfuscated message keys.
    private static char[] decodeChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char)(cArray[0] ^ 0x74);
        }
        return cArray;
    }

    /**
     * Rewrites the array in place, combining each character with a key chosen by its index modulo
     * 5, and returns the interned result.
     */
    private static String decodeString(char[] cArray) {
        int n = cArray.length;
        int i = 0;
        while (n > i) {
            cArray[i] = (char)(cArray[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 116 : 110) : 73) : 70) : 50));
            ++i;
        }
        return new String(cArray).intern();
    }
}
