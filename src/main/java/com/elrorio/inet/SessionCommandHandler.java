/*
 * On BindEvent, adds two shared codecs to the session and binds this handler for EmptyMessage and
 * ServiceRequest. An EmptyMessage gets a 215 reply with the current time formatted. A
 * ServiceRequest runs a ChallengeResponse against the session's account. The reply is 200 on
 * success, 530 on SessionException, and 452 with localized text for each kind of denial. Every
 * handled message is marked handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionCommandHandler extends EventCommandSupport
        implements MessageHandler, EmptyMessageListener, ServiceRequest.Handler {

    /**
     * A static array, so every bound session gets the same codec instances.
     */
    protected static final Codec2[] codecs = new Codec2[] {
            new HexDumpSerializer(), new RequestCodec()
    };

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public void handle(BindEvent e) {
        Session session = e.getSession();
        installCodecs(session);
        bindHandlers(session);
    }

    public void onEmptyMessage(EmptyMessage message) {
        // A new SimpleDateFormat is created per call because SimpleDateFormat is not thread-safe
        // when shared.
        SimpleDateFormat sdf = new SimpleDateFormat("");
        reply(message.getSession(), 215, sdf.format(new Date()));
        message.setHandled();
    }

    public void handleLogin(ServiceRequest request) {
        Session session = request.getSession();
        Account settings;
        try {
            // The cast throws ClassCastException for a session that is not an EventContext; no
            // catch clause here handles it.
            settings = getAccount((EventContext)session);
            ChallengeResponse challengeResponse = new ChallengeResponse(
                    session, settings.getLogin(), request.getUsername(), request.getPassword()
            );
            challengeResponse.execute();
            // 200 is sent only if execute returns without throwing.
            reply(session, 200);
        } catch (SessionException e) {
            reply(session, 530);
        } catch (LoginDeniedException se) {
            reply(session, 452, getLocalizedString(session, strings[1]));
        } catch (GroupDeniedException se) {
            reply(session, 452, getLocalizedString(session, strings[3]));
        } catch (ResourceDeniedException se) {
            reply(session, 452, buildErrorMessage(session, se));
        } catch (LimitException se) {
            String message = getLocalizedString(session, strings[0]);
            // MessageFormat fills {0} with the limit. For example, a pattern "max {0}" with limit
            // 5 gives "max 5".
            message = new MessageFormat(message).format(new Object[] { new Integer(se.getLimit()) });
            reply(session, 452, message);
        } catch (AccessException se) {
            reply(session, 452, getLocalizedString(session, strings[2]));
        } finally {
            request.setHandled();
        }
    }

    protected void installCodecs(Session session) {
        addCodecs(session, codecs);
    }

    protected void bindHandlers(Session session) {
        session.bind(EmptyMessage.class, this);
        session.bind(ServiceRequest.class, this);
    }

    /**
     * Picks one of three patterns: name with details (strings[9], two arguments), name only
     * (strings[11]), or details only (strings[10]). If there is neither a name nor details,
     * strings[2] is returned as it is, not localized.
     */
    private String buildErrorMessage(Session session, ResourceDeniedException se) {
        if (se.getName() != null && se.hasDetails()) {
            String message = getLocalizedString(session, strings[9]);
            return new MessageFormat(message).format(new Object[] { se.getName(), buildErrorDetails(session, se) });
        } else if (se.getName() != null) {
            String message = getLocalizedString(session, strings[11]);
            return new MessageFormat(message).format(new Object[] { se.getName() });
        } else if (se.hasDetails()) {
            String details = buildErrorDetails(session, se);
            String message = getLocalizedString(session, strings[10]);
            return new MessageFormat(message).format(new Object[] { details });
        }
        return strings[2];
    }

    /**
     * Puts strings[7] only between parts. For example, restricted plus blocked gives restricted
     * text, separator, blocked text. If no flag is set, the result is empty.
     */
    private String buildErrorDetails(Session session, ResourceDeniedException se) {
        StringBuffer details = new StringBuffer();
        if (se.isRestricted())
            details.append(getLocalizedString(session, strings[4]));
        if (se.isLimited())
            details.append(details.length() > 0 ? strings[7] : "").append(getLocalizedString(session, strings[8]));
        if (se.isBlocked())
            details.append(details.length() > 0 ? strings[7] : "").append(getLocalizedString(session, strings[5]));
        if (se.isSpecialRequired())
            details.append(details.length() > 0 ? strings[7] : "").append(getLocalizedString(session, strings[6]));
        return details.toString();
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= 'B'; }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions, then interns the string.
     */
    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 73; break;
                case 1: c = 101; break;
                case 2: c = 6; break;
                case 3: c = 64; break;
                default: c = 66;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
