/*
 * Asks for a password and checks it against an account with AccountValidator, prompting again
 * until validation passes or the user cancels. Each kind of failure is reported differently.
 * KeyPairEntry failures get a login and/or password-rule message from reportFailure and
 * describeFailure. An AccountException shows its numeric code. Other exceptions fire an error
 * event. After a run, getPassword returns the accepted password, or null if the user cancelled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class TestAccountAction extends ContextAction {

    private final String accountName;
    private final Account account;
    /**
     * This is set only after a successful validate, and cleared at the start of every run.
     */
    private char[] password;


    public TestAccountAction(EventContext context, String accountName, Account account) {
        super(context, resourceKeys[1], resourceKeys[0]);

        Assert.notNull(accountName);
        this.accountName = accountName;

        Assert.notNull(account);
        this.account = account;
    }

    public void actionPerformed(ActionEvent event) {
        // Clearing the field first means a cancelled run never leaves the previous run's password
        // behind.
        password = null;

        PasswordPanel passwordPanel = new PasswordPanel(
                context,
                new StringResource(context, resourceKeys[8]).toString(),
                new StringResource(context, resourceKeys[11]).toString());

        StandardDialog dialog = new StandardDialog(
                null,
                new StringResource(context, resourceKeys[9]).toString(),
                passwordPanel,
                context);

        // Each failed attempt shows the same dialog and panel again. Only cancelling or a
        // successful validation leaves the loop.
        while (true) {
            if (showDialog(dialog))
                break;

            try {
                AccountValidator tester = new AccountValidator(context, accountName, account, passwordPanel.getPassword(), true);
                tester.validate();

                // The password is read from the panel again rather than reusing the value already
                // given to the validator.
                password = passwordPanel.getPassword();
                break;
            } catch (KeyPairEntry failure) {
                reportFailure(failure);
            } catch (AccountException rejection) {
                // The rejection code is wrapped as the only format argument of the notice.
                new Notification(
                    context,
                    resourceKeys[10],
                    resourceKeys[7])
                .show(new Object[]{new Integer(rejection.getCode())});
            } catch (Exception e) {
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    public char[] getPassword() {
        return password;
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private void reportFailure(KeyPairEntry failure) {
        // The mode flag decides whether reportFailure shows a single notice or can show several.
        int mode = BuildFlags.mode;
        // With both a login error and password errors, one combined notice shows both. When mode
        // is zero it stops there; otherwise the next two blocks add their own notices. For
        // example, with mode zero and only password errors, the first two blocks are skipped and
        // the third runs.
        if (failure.getLoginError() != null && failure.hasPasswordErrors()) {
            new Notification(
                context,
                resourceKeys[10],
                resourceKeys[12])
                    .show(new Object[]{failure.getLoginError(), describeFailure(failure)});
            if (mode == 0) {
                return;
            }
        }

        if (failure.getLoginError() != null) {
            new Notification(
                context,
                resourceKeys[10],
                resourceKeys[13])
                .show(new Object[]{failure.getLoginError()});
            if (mode == 0) {
                return;
            }
        }

        if (failure.hasPasswordErrors()) {
            new Notification(
                context,
                resourceKeys[10],
                resourceKeys[14])
                    .show(new Object[]{describeFailure(failure)});
        }
    }

    private String describeFailure(KeyPairEntry failure) {
        // Joins one text per failed password rule, with resourceKeys[4] as separator only between
        // items. For example, too short plus missing digits gives text 6, separator, text 5. No
        // failed rule gives an empty string.
        StringBuffer buffer = new StringBuffer();

        if (failure.isPasswordTooShort())
            buffer.append(new StringResource(context, resourceKeys[6]));

        if (failure.isPasswordMissingCharacters())
            buffer
                .append(buffer.length() > 0 ? resourceKeys[4] : "")
                .append(new StringResource(context, resourceKeys[3]));

        if (failure.isPasswordMissingDigits())
            buffer
                .append(buffer.length() > 0 ? resourceKeys[4] : "")
                .append(new StringResource(context, resourceKeys[5]));

        if (failure.isPasswordMissingNonAlphaNumeric())
            buffer
                .append(buffer.length() > 0 ? resourceKeys[4] : "")
                .append(new StringResource(context, resourceKeys[2]));

        return buffer.toString();
    }

    /**
     * Indices 0 and 1 are the action's description and name. Indices 8, 9 and 11 label the
     * password dialog. Index 10 titles every notice, and 7 and 12 to 14 are their messages.
     * Indices 2 to 6 are the pieces describeFailure joins.
     */
    private static final String[] resourceKeys = new String[]{
            /*   0 */ descramble(toCharBuffer("")),
            /*   1 */ descramble(toCharBuffer("")),
            /*   2 */ descramble(toCharBuffer("")),
            /*   3 */ descramble(toCharBuffer("")),
            /*   4 */ descramble(toCharBuffer("")),
            /*   5 */ descramble(toCharBuffer("")),
            /*   6 */ descramble(toCharBuffer("")),
            /*   7 */ descramble(toCharBuffer("")),
            /*   8 */ descramble(toCharBuffer("")),
            /*   9 */ descramble(toCharBuffer("")),
            /*  10 */ descramble(toCharBuffer("")),
            /*  11 */ descramble(toCharBuffer("")),
            /*  12 */ descramble(toCharBuffer("")),
            /*  13 */ descramble(toCharBuffer("")),
            /*  14 */ descramble(toCharBuffer(""))
    };

    /**
     * Copies the literal into a mutable array. Only a one-character input gets an extra XOR before
     * descramble runs.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 33;
        return buffer;
    }

    // Reverses the XOR encoding of the string constants
    private static String descramble(char[] buffer) {
        // XORs each character with the key for its position modulo 5, then interns the result.
        for (int a = 0, n = buffer.length; a < n; a++) {
            buffer[a] ^= 
                (a % 5 == 0) ? 79 :
                (a % 5 == 1) ? 3 :
                (a % 5 == 2) ? 22 :
                (a % 5 == 3) ? 112 : 33;
        }
        return new String(buffer).intern();
    }
}
