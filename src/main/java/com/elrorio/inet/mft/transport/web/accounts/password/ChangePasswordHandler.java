/*
 * Handles the change-password form for the logged-in account or for an account it manages. On a
 * POST carrying the change parameter, validate checks that the target account resolves and that
 * the passwords pass PasswordValidator. changePassword then runs a PasswordChange and records a
 * success or error key in the ResponseResult. After that, a cancel redirects, a successful change
 * forwards internally, and any other case renders the JSTL form. The target account comes from
 * getAccount(ChangePasswordMsg), which can return null; validate catches that case before any
 * change is attempted.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.AccountNotFoundException;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.InvalidPasswordException;
import com.elrorio.inet.PasswordChange;
import com.elrorio.inet.PasswordPolicyException;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.validator.PasswordValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class ChangePasswordHandler extends AccountMessageHandler implements ChangePasswordMsg.Handler {

    /**
     * Decoded constants used for view names, the session attribute key and result message keys.
     */
    private static final String[] strings = new String[8];

    private static final String PARAM_CHANGE = xorDecode(xorToChars(""));

    private static final String PARAM_CANCEL = xorDecode(xorToChars(""));

    static {
        strings[0] = xorDecode(xorToChars(""));
        strings[1] = xorDecode(xorToChars(""));
        strings[2] = xorDecode(xorToChars(""));
        strings[3] = xorDecode(xorToChars(""));
        strings[4] = xorDecode(xorToChars(""));
        strings[5] = xorDecode(xorToChars(""));
        strings[6] = xorDecode(xorToChars(""));
        strings[7] = xorDecode(xorToChars(""));
    }

    /**
     * Registers the message class under a session attribute and binds this handler for
     * ChangePasswordMsg dispatch.
     */
    public void handle(BindEvent e) {
        Session s = e.getSession();
        s.setAttribute(strings[2], ChangePasswordMsg.class);
        s.bind(ChangePasswordMsg.class, this);
    }

    public void handle(ChangePasswordMsg msg) {
        int i = ResetPasswordRequest.flowCounter;
        ResponseResult r = msg.getResult();
        if (isChange(msg)) {
            validate(msg, r);
            // The password change is attempted only after validation succeeds, so a missing
            // account never reaches changePassword.
            if (r.isSuccess())
                changePassword(getAccount(msg), msg, r);
        }

        View view;
        do {
            if (isCancel(msg)) {
                view = new RedirectView(strings[1]);
                if (i == 0) break;
            }
            if (isChange(msg) && r.isSuccess()) {
                Account mgrAcct = getAccount(msg.getSession());
                Account mgdAcct = getAccount(msg);
                // Forwards to strings[1] when the manager changed their own password and to
                // strings[0] otherwise, carrying the result object.
                view = new InternalResourceView(mgrAcct.equals(mgdAcct) ? strings[1] : strings[0]);
                view.addObject(msg.getResult());
                if (i == 0) break;
            }
            view = createChangePasswordView(msg);
        } while (false);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        if (AbstractEvent.flowCounter != 0) {
            i++;
            ResetPasswordRequest.flowCounter = i;
        }
    }

    private View createChangePasswordView(ChangePasswordMsg msg) {
        View view = new JstlView(strings[7]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());

        return view;
    }

    /**
     * For the session's own account, the change runs with the current credentials from the auth
     * token, and the token is then replaced with one holding the new password. For another
     * account, only the login and the new password are passed. The success key is set only after
     * execute returns; each listed exception maps to its own error key.
     */
    private void changePassword(Account mgdAcct, ChangePasswordMsg msg, ResponseResult r) {
        Session s = msg.getSession();
        RequestContext ctx = msg.getRequestContext();
        String pass = msg.getPassword();

        try {
            do {
                if (mgdAcct.equals(getAccount(s))) {
                    AuthToken t = ctx.getAuthentication();
                    new PasswordChange(s, t.getUsername(), t.getPassword(), pass).execute();
                    // The new token keeps the old domain and username so that the request context
                    // matches the changed password.
                    ctx.setAuthentication(new AuthToken(t.getDomain(), t.getUsername(), pass));
                    if (ResetPasswordRequest.flowCounter == 0) break;
                }
                new PasswordChange(s, mgdAcct.getLogin(), pass).execute();
            } while (false);
            r.setSuccessKey(strings[4]);
        } catch (InvalidPasswordException e) {
            r.setErrorKey(strings[3]);
        } catch (PasswordPolicyException e) {
            r.setErrorKey(strings[6]);
        } catch (AccountNotFoundException e) {
            r.setErrorKey(strings[5]);
        }
    }

    /**
     * A target that cannot be resolved gets the same error key as AccountNotFoundException, and
     * the password rules are skipped.
     */
    private void validate(ChangePasswordMsg msg, ResponseResult r) {
        if (getAccount(msg) == null) {
            r.setErrorKey(strings[5]);
        } else {
            PasswordValidator pv = new PasswordValidator();
            pv.validate(msg, r);
        }
    }

    /**
     * An invalid or absent login, or the manager's own login, selects the session account. Any
     * other login requires an administration, an existing account, and either manage-non-owned
     * rights or ownership of that account; otherwise the result is null.
     */
    protected Account getAccount(ChangePasswordMsg msg) {
        String login = msg.getLogin();
        Account mgrAcct = getAccount(msg.getSession());
        if (StringTools.isValidString(login) && !mgrAcct.getLogin().equals(login)) {
            DomainAdministration admin = mgrAcct.getAdministration();
            if (admin != null) {
                Account mgdAcct = findNamedAccount(msg.getDomain(), login);
                if (mgdAcct != null && (admin.isManageNonOwned() || mgrAcct.isOwnerOf(mgdAcct)))
                    return mgdAcct;
            }
            return null;
        }
        return mgrAcct;
    }

    /**
     * Any exception from the lookup yields null, so a failed lookup and a missing account look the
     * same to getAccount.
     */
    private Account findNamedAccount(Domain domain, String login) {
        try {
            return domain.post(new AccountRequest(login)).getAccount();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a POST counts, so a GET carrying the parameter never triggers a change.
     */
    private boolean isChange(AccountMsg msg) {
        RequestContext ctx = msg.getRequestContext();
        return ctx.isPostMethod() && ctx.getParameter(PARAM_CHANGE) != null;
    }

    private boolean isCancel(AccountMsg msg) {
        RequestContext ctx = msg.getRequestContext();
        return ctx.isPostMethod() && ctx.getParameter(PARAM_CANCEL) != null;
    }

    /**
     * Same scheme as the other classes: only a one-character input is pre-XORed, here with 0x2c.
     */
    private static char[] xorToChars(String string) {
        char[] output = string.toCharArray();
        if (output.length == 1) {
            output[0] ^= '\u002c';
        }
        return output;
    }

    // Decodes an encoded string constant with a repeating five-key XOR.
    private static String xorDecode(char[] input) {
        char[] output = input;
        int i = 0;
        while (i < output.length) {
            int arg = 0;
            switch (i % 5) {
                case 0:
                    arg = 77;
                    break;
                case 1:
                    arg = 15;
                    break;
                case 2:
                    arg = 101;
                    break;
                case 3:
                    arg = 127;
                    break;
                default:
                    arg = 44;
                    break;
            }
            output[i] = (char)(output[i] ^ arg);
            i = i + 1;
        }
        return new String(output).intern();
    }

}
