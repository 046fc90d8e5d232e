package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

/**
 * Asks the e-mail service of a domain for the text of an ad hoc transfer e-mail: the user's
 * message followed by the download links of the files sent (and the password, where the links
 * are protected).
 */
public class AdHocTransferEmailRequest implements Request<AdHocTransferEmailListener> {

    private final Account account;
    private final List<EmailFileDescriptor> source;
    private final String message;
    private final String serverName;
    private final Integer serverPort;
    private final char[] password;
    private String messageText;

    public AdHocTransferEmailRequest(Account account, List<EmailFileDescriptor> source, String message,
                                     String serverName, Integer serverPort, char[] password) {
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(source);
        this.source = source;
        this.message = message;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.password = password;
    }

    public AdHocTransferEmailRequest(Account account, List<EmailFileDescriptor> source, String message, char[] password) {
        this(account, source, message, null, null, password);
    }

    public Account getAccount() {
        return account;
    }

    public List<EmailFileDescriptor> getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }

    public String getServerName() {
        return serverName;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    public char[] getPassword() {
        return password;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setFormattedMessage(String messageText) {
        this.messageText = messageText;
    }

    public boolean accept(AdHocTransferEmailListener handler, EventContext context) throws RequestException {
        return handler.formatAdHocEmail(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
