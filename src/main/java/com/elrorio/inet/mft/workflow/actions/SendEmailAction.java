package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;

/**
 * Sends an email through an SMTP server, signing in with the user name and password where they
 * are given. It is set up by its own panel in the management client and by the server's email
 * service. The PGP key aliases are kept for the descriptor; the message is sent as it is.
 */
public class SendEmailAction extends PGPEmailAction {
    private static final PropertyDescriptor[] DESCRIPTORS = {LOG_ACTION_DESCRIPTOR};

    private String hostname;
    private int port = SmtpClient.DEFAULT_PORT;
    private String connectionType;
    private String username;
    private String password;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private String from;
    private String to;
    private String subject;
    private String body;
    private String debugFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return "";
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception {
        MailMessage message = new MailMessage(to, from, subject, body);
        SmtpClient client = new SmtpClient(hostname, port);
        if (StringTools.isValidString(username)) {
            client.setCredentials(username, password != null ? password : "");
        }
        client.connect();
        try {
            client.sendMessage(message);
        } finally {
            client.disconnect();
        }
        resultMessage = to;
    }
}
