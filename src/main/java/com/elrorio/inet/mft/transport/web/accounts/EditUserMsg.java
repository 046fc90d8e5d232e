/*
 * Extends the add-user message with an edit name and a list of resource paths read from one
 * delimited parameter. DELIM_PATTERN is compiled once from a computed string.
 * AddVirtualPathMsg.getActualPaths also uses it, so changing it changes how both classes split
 * their input.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

/**
 *  {link Msg} for editing account.
 *
 */
public class EditUserMsg extends AddUserMsg {

    public static final String PARAM_RESOURCES;

    public static final String RESOURCE_DELIM = "";

    /**
     * Compiled once at class load. Pattern instances are immutable, so one instance can be shared
     * by all requests.
     */
    public static final Pattern DELIM_PATTERN;

    /**
     * Set before the static block below, following textual order. xorDecode is a static method, so
     * it can already be called here.
     */
    private static final String nameText = xorDecode(xorToChars(""));

    static {
        PARAM_RESOURCES = xorDecode(xorToChars(""));
        DELIM_PATTERN = Pattern.compile(xorDecode(xorToChars("")));
    }

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return nameText;
    }

    /**
     * Unlike AddVirtualPathMsg.getActualPaths, this returns an empty array rather than null when
     * the parameter is missing, so callers can loop without a check.
     */
    public String[] getPaths() {
        String param = requestContext.getParameter(PARAM_RESOURCES);
        return param != null ? DELIM_PATTERN.split(param) : new String[0];
    }

    /**
     * Routes the message to EditUserMsg.Handler in place of the parent's dispatch, so handlers for
     * edits must implement this interface.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0:
                    yield 17;
                case 1:
                    yield 120;
                case 2:
                    yield 16;
                case 3:
                    yield 40;
                default:
                    yield 60;
            };
        }

        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EditUserMsg message);
    }
}
