package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.CommandChannel;
import com.elrorio.inet.protocol.Reply;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Common support of the handlers of a text protocol's commands: the session's command channel,
 * replies with localized texts, the signed-in account.
 */
public abstract class EventCommandSupport implements EventHandler {

    // Attribute names and the name of the texts' bundle; hidden like the other string tables.
    private static final String[] strings = {"", "", "", ""};

    /**
     * Adds codecs to the session's command channel.
     */
    protected void addCodecs(Session session, Codec2[] codecs) {
        ((CommandChannel) session.getAttribute(strings[0])).addCodecs(codecs);
    }

    /**
     * Replies with a code and its localized text.
     */
    protected void reply(Session session, int code) {
        reply(session, code, getLocalizedString(session, Integer.toString(code)));
    }

    protected void reply(Session session, int code, String text) {
        new Reply(session, code, text).send();
    }

    /**
     * @return the text for the key in the session's language, or the key itself
     */
    protected String getLocalizedString(EventContext context, String key) {
        Locale locale = (Locale) context.getAttribute(strings[1]);
        try {
            return ResourceBundle.getBundle(strings[3], locale != null ? locale : Locale.getDefault()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * @return the account signed in on the session
     * @throws SessionException when no one is signed in
     */
    protected Account getAccount(EventContext context) throws SessionException {
        Account account = (Account) context.getAttribute(strings[2]);
        if (account == null) throw new SessionException();
        return account;
    }

    /**
     * Prepares the session before a command's reply; subclasses add to it.
     */
    protected void prepareReply(Session session) {
    }
}