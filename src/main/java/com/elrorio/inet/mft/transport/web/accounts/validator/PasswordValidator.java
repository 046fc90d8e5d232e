/*
 * Checks passwords from add-user and change-password messages against the domain's
 * PasswordPolicyCheck and records any failure as a message key on a ResponseResult. validate
 * dispatches by message type, and a change-password message must first match its confirmation.
 * Policy errors become keys and arguments, with character requirements joined from the request's
 * domain resources.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.PasswordPolicyCheck;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.PasswordValidationException;
import com.elrorio.inet.mft.NonCompliantPasswordException;
import com.elrorio.inet.mft.PasswordLimitException;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.accounts.password.Entry;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

public class PasswordValidator implements Validator {

    /**
     * Read by validate. A branch returns after validating only while this is zero; any other value
     * lets control fall through to the next type check and then to the exception.
     */
    public static int flag;
    private static final String[] strings = new String[]{
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars(""))
    };

    /**
     * A message of neither type reaches the IllegalArgumentException, whose text is strings[9]
     * followed by the message. For example, with flag set to 1 an AddUserMsg is validated and then
     * still reaches the throw.
     */
    public void validate(WebMsg message, ResponseResult result) {
        int flag = PasswordValidator.flag;
        if (message instanceof AddUserMsg) {
            validate((AddUserMsg)message, result);
            if (flag == 0) return;
        }

        if (message instanceof ChangePasswordMsg) {
            validate((ChangePasswordMsg)message, result);
            if (flag == 0) return;
        }

        throw new IllegalArgumentException(strings[9] + message);
    }

    private void validate(AddUserMsg message, ResponseResult result) {
        validatePassword(message.getDomain(), message.getPassword(), result,
                message.getRequestContext());
    }

    /**
     * An empty password, or one that differs from the confirmation, sets strings[8] and skips the
     * policy check entirely.
     */
    private void validate(ChangePasswordMsg message, ResponseResult result) {
        String password = message.getPassword();
        if (StringTools.isValidString(password) && password.equals(message.getPasswordConfirm()))
            validatePassword(message.getDomain(), password, result,
                    message.getRequestContext());
        else result.setErrorKey(strings[8]);
    }

    /**
     * The policy check receives a char array made from the password. Non-compliance becomes a
     * formatted key, a limit error becomes strings[11] with the limit as an Integer argument, and
     * any other PasswordValidationException becomes strings[12].
     */
    private void validatePassword(Domain domain, String password, ResponseResult result,
                                  RequestContext request) {
        try {
            new PasswordPolicyCheck(domain, password.toCharArray()).verify();
        } catch (NonCompliantPasswordException nonCompliant) {
            Entry entry = formatNonCompliantError(request, nonCompliant);
            result.setErrorKey(entry.getKey(), entry.getArgs());
        } catch (PasswordLimitException limitError) {
            result.setErrorKey(strings[11], new Object[]{new Integer(limitError.getLimit())});
        } catch (PasswordValidationException validationError) {
            result.setErrorKey(strings[12]);
        }
    }

    /**
     * Both requirements give strings[1], length alone gives strings[2], characters alone give
     * strings[3], and neither gives strings[0] with no arguments.
     */
    private Entry formatNonCompliantError(RequestContext request, NonCompliantPasswordException error) {
        if (error.getMinimumLength() != null && error.hasCharacterRequirements()) {
            return new Entry(strings[1],
                    new Object[]{error.getMinimumLength(), getSpecialCharactersString(request, error)});
        }

        if (error.getMinimumLength() != null) {
            return new Entry(strings[2], new Object[]{error.getMinimumLength()});
        }

        if (error.hasCharacterRequirements()) {
            return new Entry(strings[3], new Object[]{getSpecialCharactersString(request, error)});
        }

        return new Entry(strings[0], new Object[]{});
    }

    /**
     * Phrases for upper case, lower case, digit and special character are added in that order,
     * each looked up by key in the request's domain resources.
     */
    private String getSpecialCharactersString(RequestContext request, NonCompliantPasswordException error) {
        StringBuffer buffer = new StringBuffer();
        TaggedProperties messages = request.getDomainResources();

        if (error.requiresUpperCase()) {
            appendPhrase(buffer, messages.getProperty(strings[6]));
        }
        if (error.requiresLowerCase()) {
            appendPhrase(buffer, messages.getProperty(strings[4]));
        }
        if (error.requiresDigit()) {
            appendPhrase(buffer, messages.getProperty(strings[5]));
        }
        if (error.requiresSpecialCharacter()) {
            appendPhrase(buffer, messages.getProperty(strings[7]));
        }
        return buffer.toString();
    }

    /**
     * strings[10] separates phrases and never precedes the first one, so three phrases a, b, c
     * become a, strings[10], b, strings[10], c.
     */
    private void appendPhrase(StringBuffer buffer, String phrase) {
        if (buffer.length() > 0) {
            buffer.append(strings[10]);
        }
        buffer.append(phrase);
    }

    // Prepares an obfuscated string constant for decode.
    private static char[] encodeChars(String val) {
        // Only a one-char value gets an extra XOR with 'E'. The array is changed in place.
        char[] result = val.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'E';
        }
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Keys cycle 121, 111, 114, 3, 69 by position, so index 6 uses 111. Interning makes equal
        // results share one pooled String.
        int x = 0;
        for(int i = 0, j = chars.length; i < j; i++) {
            int offset;
            switch (x++ % 5) {
                case 0: offset = 121; break;
                case 1: offset = 111; break;
                case 2: offset = 114; break;
                case 3: offset = 3; break;
                default: offset = 69; break;
            }
            chars[i] = (char)(chars[i] ^ offset);
        }
        return new String(chars).intern();
    }
}
