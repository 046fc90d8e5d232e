/*
 * Serves a password-reset form keyed by a challenge id sent as a request parameter. The id is
 * looked up through GetChallengeRequest before the form is shown and again during validate, and it
 * is rejected if it is absent or already used. On submit, the new password and the challenge go to
 * ResetPasswordRequest. Every failure becomes an error key on the shared ResponseResult, and a
 * non-compliant password becomes a message key plus arguments built from domain resources.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.NonCompliantPasswordException;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.ResetPasswordException;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

public class ResetPasswordController extends CancellableFormController {

    public static final String PARAM_CHALLENGE = "";
    private static final String PARAM_PASSWORD;
    private static final String PARAM_CONFIRM_PASSWORD;
    private static final String[] strings;

    static {
        // Entries are addressed by fixed index below. 0, 1 and 4 name views and the rest are
        // message keys and a separator, so reordering entries changes which text each call site
        // gets.
        strings = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };

        PARAM_PASSWORD = xorDecode(toXorChars(""));
        PARAM_CONFIRM_PASSWORD = xorDecode(toXorChars(""));
    }

    /**
     * The form and success views are JSP views named by strings[0] and strings[1], while
     * cancelling redirects instead of rendering.
     */
    public ResetPasswordController() {
        setFormView(new JstlView(strings[0]));
        setSuccessView(new JstlView(strings[1]));
        setCancelView(new RedirectView(""));
    }

    @Override
    protected View showNewForm(RequestContext request, ResponseContext context) {
        ResponseResult result = context.getResult();
        validateChallenge(request, result);
        if (result.isError()) {
            return new JstlView(strings[4]).addObject(result);
        }
        return super.showNewForm(request, context);
    }

    @Override
    protected View onSubmit(RequestContext request, ResponseContext context) {
        ResponseResult result = context.getResult();
        String password = request.getParameter(PARAM_PASSWORD);
        Challenge challenge = getChallenge(request.getParameter(PARAM_CHALLENGE));
        try {
            new ResetPasswordRequest(getApplicationContext(), challenge, password).fire();
            result.setSuccessKey(strings[17]);
            View view = super.onSubmit(request, context);
            view.addObject(strings[16], challenge.getDomain());
            view.addObject(strings[18], challenge.getLogin());
            return view;
        } catch (ResetPasswordException resetError) {
            result.setErrorKey(strings[15]);
        } catch (NonCompliantPasswordException complianceError) {
            Entry entry = formatNonCompliantError(request, complianceError);
            result.setErrorKey(entry.getKey(), entry.getArgs());
        } catch (Exception e) {
            result.setErrorKey(strings[12]);
        }
        return showForm(request, context);
    }

    @Override
    protected void validate(RequestContext request, ResponseResult result) {
        validateChallenge(request, result);
        if (result.isError()) {
            return;
        }
        if (!StringTools.isValidString(request.getParameter(PARAM_PASSWORD)) ||
                !request.getParameter(PARAM_PASSWORD).equals(request.getParameter(PARAM_CONFIRM_PASSWORD))) {
            result.setErrorKey(strings[5]);
        }

    }

    /**
     * A missing id or unknown challenge sets strings[3], and an existing but used challenge sets
     * strings[2]. A usable challenge leaves the result untouched.
     */
    private void validateChallenge(RequestContext request, ResponseResult result) {
        Challenge challenge = getChallenge(request.getParameter(PARAM_CHALLENGE));
        if (challenge == null) {
            result.setErrorKey(strings[3]);
            return;
        }
        if (challenge.isUsed()) {
            result.setErrorKey(strings[2]);
        }
    }

    /**
     * An id that StringTools.isValidString rejects returns null without any lookup, so a blank id
     * is handled like an unknown challenge.
     */
    private Challenge getChallenge(String id) {
        return StringTools.isValidString(id)
                ? new GetChallengeRequest(getApplicationContext(), id).fire().getChallenge()
                : null;
    }

    /**
     * When both length and characters are required, the key is strings[13] with {minimum,
     * character list}. Length alone gives strings[11], characters alone give strings[14], and
     * neither gives the generic strings[12] with no arguments.
     */
    private Entry formatNonCompliantError(RequestContext request, NonCompliantPasswordException error) {
        if (error.getMinimumLength() != null && error.hasCharacterRequirements()) {
            return new Entry(strings[13], new Object[]{error.getMinimumLength(), getSpecialCharactersString(request, error)});
        }

        if (error.getMinimumLength() != null) {
            return new Entry(strings[11], new Object[]{error.getMinimumLength()});
        }

        if (error.hasCharacterRequirements()) {
            return new Entry(strings[14],
                    new Object[]{getSpecialCharactersString(request, error)});
        }

        return new Entry(strings[12], new Object[]{});
    }


    /**
     * Required classes are joined in a fixed order: upper, lower, digit, special. strings[7] goes
     * before a phrase only when the buffer already holds text, so lower case plus digit yields
     * phrase(strings[8]), strings[7], phrase(strings[6]).
     */
    private String getSpecialCharactersString(RequestContext request, NonCompliantPasswordException error) {
        TaggedProperties messages = request.getDomainResources();
        StringBuffer buffer = new StringBuffer();

        if (error.requiresUpperCase()) {
            buffer.append(messages.getProperty(strings[9]));
        }
        if (error.requiresLowerCase()) {
            buffer.append(buffer.length() > 0 ? strings[7] : "").append(messages.getProperty(strings[8]));
        }
        if (error.requiresDigit()) {
            buffer.append(buffer.length() > 0 ? strings[7] : "").append(messages.getProperty(strings[6]));
        }
        if (error.requiresSpecialCharacter()) {
            buffer.append(buffer.length() > 0 ? strings[7] : "").append(messages.getProperty(strings[10]));
        }

        return buffer.toString();
    }

    // Prepares an obfuscated string constant for xorDecode.
    private static char[] toXorChars(String encoded) {
        // Only a one-char value gets an extra XOR with 70. The array is changed in place and then
        // handed to xorDecode.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 70;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] data) {
        // Keys cycle 45, 66, 108, 60, 70 by position, so index 5 uses 45 again. Interning makes
        // equal results share one pooled String.
        int keyIdx = 0;
        for(int i = 0, j = data.length; i < j; i++) {
            int key;
            switch(keyIdx++ % 5) {
                case 0: key = 45; break;
                case 1: key = 66; break;
                case 2: key = 108; break;
                case 3: key = 60; break;
                default: key = 70; break;
            }
            data[i] = (char)(data[i] ^ key);
        }
        return new String(data).intern();
    }
}
