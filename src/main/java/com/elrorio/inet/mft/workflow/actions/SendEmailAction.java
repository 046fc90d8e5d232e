package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Sends an email through an SMTP server, plain, over SSL or switched to TLS as its connection type
 * says (the choices of {@link CheckEmailAction}), signing in with the user name and password where they are
 * given. With a public encryption key the body is sent encrypted for it (and signed with the private signing
 * key where one is given); with a signing key alone the body is sent signed. The client's dialogue goes to the
 * debug file where one is named. It is set up by its own panel in the management client and by the server's
 * email service. Its property names are hidden strings like those of its sibling actions (empty here).
 */
public class SendEmailAction extends PGPEmailAction {
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor("", true),
            new PropertyDescriptor("", false, new IntegerField(SmtpClient.DEFAULT_PORT, 1, 65535, 1)),
            new PropertyDescriptor("", false,
                    new ChoiceField(new String[]{CheckEmailAction.PLAIN, CheckEmailAction.SSL, CheckEmailAction.START_TLS})),
            new PropertyDescriptor("", false),
            new PropertyDescriptor("", false, new PasswordField()),
            new PropertyDescriptor("", false, new ChoiceField(true)),
            new PropertyDescriptor("", false, new ChoiceField(true)),
            new PropertyDescriptor("", true),
            new PropertyDescriptor("", true),
            new PropertyDescriptor("", false),
            new PropertyDescriptor("", false, new MemoField()),
            new PropertyDescriptor("", false, new FileField()),
            LOG_ACTION_DESCRIPTOR};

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

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception {
        MailMessage message = new MailMessage(to, from, subject, applyPGP(body != null ? body : ""));
        PrintStream debugStream = StringTools.isValidString(debugFile)
                ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
        try {
            FtpClient client = createClient();
            if (debugStream != null) {
                client.setDebug(true);
                client.setLogStream(debugStream);
            }
            client.connect();
            try {
                if (StringTools.isValidString(username)) {
                    client.login(username, password != null ? password : "");
                }
                client.sendMessage(message);
            } finally {
                client.disconnect();
            }
        } finally {
            IOTools.close(debugStream);
        }
        resultMessage = to;
    }

    /** @return the plain SMTP client, or the secure one over SSL or switched to TLS */
    private FtpClient createClient() {
        if (CheckEmailAction.PLAIN.equals(connectionType)) {
            FtpClient client = new FtpClient(hostname);
            client.setPort(port);
            return client;
        }
        SmtpClient client = new SmtpClient(hostname, port);
        client.setMode(CheckEmailAction.SSL.equals(connectionType) ? SmtpClient.MODE_DIRECT : SmtpClient.MODE_STARTTLS);
        return client;
    }

    /** @return the text encrypted for the encryption key and signed with the signing key, as each is given */
    private String applyPGP(String text) throws Exception {
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        if (encryptionKey == null && signingKey == null) {
            return text;
        }
        PGPPrivateKey privateKey = signingKey != null
                ? signingKey.extractPrivateKey(PASSWORD, BouncyCastleProvider.PROVIDER_NAME) : null;
        String userId = signingKey != null ? getUserId(signingKey.getPublicKey()) : "";
        byte[] data = StringTools.encode(text, CHARSET);
        byte[] result = encryptionKey != null
                ? FACTORY.createEncrypter(encryptionKey, privateKey, userId, false, false, true).encrypt(data)
                : FACTORY.createSigner(privateKey, userId).sign(data);
        return StringTools.decode(result, CHARSET);
    }
}
