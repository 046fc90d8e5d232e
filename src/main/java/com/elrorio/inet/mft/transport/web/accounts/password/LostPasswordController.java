/*
 * Handles the lost-password web form: it checks the submitted domain and username, then asks that
 * domain to send a reset message for the account. validate tests its conditions in a fixed order
 * (domain given, domain found, username given, account found, password changes allowed, email
 * present and well formed) and sets the first failing error key. onSubmit looks up the domain and
 * account again, builds a LostPasswordRequest from the caller's scheme, host, port and an
 * expiration date, and fires it. The expiration uses expiresDays, which init reads before any
 * submit.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class LostPasswordController
        extends CancellableFormController {

    /**
     * Name of the servlet init parameter that holds the number of days a reset link stays valid.
     */
    private static final String INIT_PARAM_EXPIRES = decode(toChars(""));

    private static final String PARAM_DOMAIN = decode(toChars(""));
    private static final String PARAM_USERNAME = decode(toChars(""));

    private static final int DEFAUL_EXPIRES_DAYS = 10;

    private static final String[] strings = new String[] {
            decode(toChars("")), // 0
            decode(toChars("")), // 1
            decode(toChars("")), // 2
            decode(toChars("")), // 3
            decode(toChars("")), // 4
            decode(toChars("")), // 5
            decode(toChars("")), // 6
            decode(toChars("")), // 7
            decode(toChars("")), // 8
            decode(toChars("")), // 9
    };
    /**
     * Days added to the current time for each request's expiration; it stays 0 until init runs.
     */
    private int expiresDays;

    public LostPasswordController() {
        super();

        setFormView(new JstlView(strings[9]));
        setSuccessView(new JstlView(strings[8]));
        // Cancelling redirects to the empty path instead of rendering a page.
        setCancelView(new RedirectView(""));
    }

    @Override
    public void init(ServletConfig servletConfig)
            throws ServletException {
        super.init(servletConfig);
        try {
            // A missing parameter becomes the text "null" through String.valueOf, which fails to
            // parse and falls back to 10 days; any integer, including zero or a negative one, is
            // used as given.
            expiresDays = Integer.parseInt(String.valueOf(servletConfig.getInitParameter(INIT_PARAM_EXPIRES)));
        } catch (NumberFormatException e) {
            expiresDays = DEFAUL_EXPIRES_DAYS;
        }
    }

    @Override
    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        HttpServletRequest request = requestContext.getRequest();
        ResponseResult result = responseContext.getResult();

        String domainName = requestContext.getParameter(PARAM_DOMAIN);
        Domain domain = getDomain(domainName);

        String username = requestContext.getParameter(PARAM_USERNAME);
        Account account = getAccount(domain, username);

        Date expirationDate = getExpirationDate();

        try {
            LostPasswordRequest lostPasswordRequest = new LostPasswordRequest(
                    domain, account, request.getScheme(),
                    request.getServerName(),
                    request.getServerPort(),
                    expirationDate
            );
            // Firing hands the request to the domain's bound handler, which may fail and lead to
            // the catch below.
            lostPasswordRequest.fire();
            // Builds the base submit view and adds the account's email address under strings[1] so
            // the page can show where the message went.
            return super
                    .onSubmit(requestContext, responseContext)
                    .addObject(strings[1], account.getEmailAddress());
        } catch (Exception e) {
            // Any exception while building or firing the request is logged, turned into strings[2]
            // as the error key, and the form is shown again.
            logger.log(Level.WARNING, strings[0], e);
            result.setErrorKey(strings[2]);
            return showForm(requestContext, responseContext);
        }

    }

    private Date getExpirationDate() {
        final Calendar instance = Calendar.getInstance();
        // Calendar carries day overflow into months and years, so 10 days from the 25th of a
        // 30-day month lands on the 5th of the next month.
        instance.add(Calendar.DAY_OF_MONTH, expiresDays);

        return instance.getTime();
    }

    @Override
    protected void validate(RequestContext requestContext, ResponseResult result) {
        String domainName = requestContext.getParameter(PARAM_DOMAIN);
        if (!StringTools.isValidString(domainName)) {
            result.setErrorKey(strings[4]);
            return;
        }

        Domain domain = getDomain(domainName);
        if (domain == null) {
            result.setErrorKey(strings[3]);
            return;
        }

        String username = requestContext.getParameter(PARAM_USERNAME);
        if (!StringTools.isValidString(username)) {
            result.setErrorKey(strings[6]);
            return;
        }

        Account account = getAccount(domain, username);
        if (account == null) {
            result.setErrorKey(strings[6]);
            return;
        }
        if (!account.getPasswordChangingAllowed()) {
            // This error key also gets the username as an argument, so the message can name the
            // account.
            result.setErrorKey(strings[5], username);
            return;
        }
        if (!StringTools.isValidString(account.getEmailAddress())) {
            result.setErrorKey(strings[7]);
            return;
        }

        // A non-empty address must also pass the format check, and it fails with the same
        // strings[7] key as a missing one.
        EmailValidator emailValidator = new EmailValidator(account.getEmailAddress());
        if (!emailValidator.isValid()) {
            result.setErrorKey(strings[7]);
        }
    }

    private Account getAccount(Domain domain, String username) {
        try {
            // Any failure of the account lookup, including the exception from a null domain, is
            // returned as null, which validate reports as an unknown user.
            return domain.post(new AccountRequest(username)).getAccount();
        } catch (Exception e) {
            return null;
        }
    }

    private Domain getDomain(String domainName) {
        // Dispatches a lookup by name in the application context; a null result means no such
        // domain and is caught in validate.
        return new DomainFinder(getApplicationContext(), domainName).dispatch().getDomain();
    }

    // Prepares an obfuscated string literal for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single-character input is XORed with 0x65 before the general key is applied.
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the index mod 5, so index 7 uses the same key as index 2.
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each result share the JVM's string pool entry for equal text.
        return new String(chars).intern();
    }
}
