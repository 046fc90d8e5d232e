/*
 * Serves the account page and its edit form. On BindEvent it registers itself for both
 * ManageAccountMsg and EditAccountMsg, storing each class under its own session attribute. A view
 * request renders the account page. An edit request saves when save is posted, redirects after
 * save or cancel, and otherwise renders the form again. Both paths build their model in createView
 * from the session's account plus quota and directory-monitor data from inherited helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;

public class ManageAccountHandler extends AccountMessageHandler implements ManageAccountMsg.Handler, EditAccountMsg.Handler {

    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;
    /**
     * Holds view names, model keys, the redirect target and the success message key, each at a
     * fixed index used below.
     */
    private static final String[] viewStrings;

    static {
        String[] values = new String[8];
        PARAM_CANCEL = xorDecode(xorToChars(""));
        PARAM_SAVE = xorDecode(xorToChars(""));
        values[0] = xorDecode(xorToChars(""));
        values[1] = xorDecode(xorToChars(""));
        values[2] = xorDecode(xorToChars(""));
        values[3] = xorDecode(xorToChars(""));
        values[4] = xorDecode(xorToChars(""));
        values[5] = xorDecode(xorToChars(""));
        values[6] = xorDecode(xorToChars(""));
        values[7] = xorDecode(xorToChars(""));
        viewStrings = values;
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        // Each message class is stored under its own attribute and bound to this handler, so one
        // instance serves both.
        session.setAttribute(viewStrings[4], ManageAccountMsg.class);
        session.bind(ManageAccountMsg.class, this);
        session.setAttribute(viewStrings[3], EditAccountMsg.class);
        session.bind(EditAccountMsg.class, this);
    }

    public void handle(ManageAccountMsg msg) {
        Account account = getAccount(msg.getSession());
        createView(viewStrings[2], account, msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * <p/>
     * Saves changes if posted; redirects after save or cancel, otherwise rerenders the view.
     */
    public void handle(EditAccountMsg msg) {
        Account account = getAccount(msg.getSession());

        // Saving happens before the view is chosen, so a save is followed by a redirect rather
        // than a re-render.
        if (isSave(msg)) {
            saveAccount(account, msg);
        }

        // isSave is tested a second time, but both tests read the same request, so they agree. A
        // POST with save or cancel redirects, and anything else renders the form, including a GET
        // that carries save. If both save and cancel are posted, the save still runs.
        View view = !isCancel(msg) && !isSave(msg) ? createView(viewStrings[6], account, msg) : new RedirectView(viewStrings[5]);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Copies username, email and phone onto the account, persists it for the message's domain, and
     * only then sets the success key. If execute throws, the key is never set and the exception
     * propagates.
     */
    private void saveAccount(Account account, EditAccountMsg msg) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        account.setPhone(getPhone(msg));
        new AccountPersistRequest(msg.getDomain(), account).execute();
        msg.getResult().setSuccessKey(viewStrings[7]);
    }

    /**
     * Fills a JSP view with login info, the message result and the account itself. It also adds
     * two named objects, the quota and the directory monitors, each looked up for the message's
     * domain.
     */
    private View createView(String viewName, Account account, AccountMsg msg) {
        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(account);
        view.addObject(viewStrings[0], getAccountQuota(account, msg.getDomain()));
        view.addObject(viewStrings[1], getDirectoryMonitors(account, msg.getDomain()));
        return view;
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    /**
     * Both conditions must hold: a button parameter counts only on a POST, so a plain GET never
     * saves or cancels.
     */
    private boolean isFormSubmission(String paramName, AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(paramName) != null;
    }

    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 7;
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0:
                    yield 81;
                case 1:
                    yield 99;
                case 2:
                    yield 63;
                case 3:
                    yield 64;
                default:
                    yield 7;
            };
        }

        return new String(chars).intern();
    }
}
