/*
 * Downloads the messages in a POP or IMAP mailbox, saves each one and its file attachments to
 * disk, and can delete each message from the server. execute picks an iterator by protocol. Both
 * iterators connect in their constructor, return EmailEntry objects that pair a server id with the
 * fetched MailMessage, delete the current message on remove, and disconnect once hasNext returns
 * false. Each entry is named from its id and then PGP-verified or decrypted, depending on its
 * content type. It is written to messageDirectory, and its attachments go into a folder of the
 * same name under attachmentsDirectory. The loops stop early once the shared
 * AbstractRemoteAction.flowFlag is nonzero.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.FilePart;
import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.proxy.ProxySocket;
import com.elrorio.inet.pop3.POP3Client;
import com.elrorio.inet.pop3.PopException;
import com.elrorio.inet.proxy2.SecureProxyClient;

public class CheckEmailAction extends PGPEmailAction {

    /**
     * Protocol choice values. getMessageIterator compares protocol against these two with equals,
     * so any other value, null included, makes it throw.
     */
    private static final String POP;
    private static final String IMAP;
    /**
     * Connection choices offered in the descriptor list. The nested iterators test connectionType
     * against their own constants, not against these.
     */
    static final String PLAIN;
    static final String SSL;
    static final String START_TLS;
    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Shared text by index: 0 is the unknown-protocol error prefix. 1 and 3 are the content-type
     * markers for encrypted and signed mail. 2 is the fallback attachment suffix and 4 the message
     * file suffix. 5 is the header/body separator, 6 the charset name, 7 the content-type prefix
     * of the encrypted part, 8 the content type for decrypted text without headers, and 9 the
     * header line separator.
     */
    private static final String[] strings;

    static {
        String[] values = new String[10];
        SSL = unscramble(scramble(""));
        IMAP = unscramble(scramble(""));
        PLAIN = unscramble(scramble(""));
        DESCRIPTION = unscramble(scramble(""));
        START_TLS = unscramble(scramble(""));
        POP = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        values[2] = unscramble(scramble(""));
        values[3] = unscramble(scramble(""));
        values[4] = unscramble(scramble(""));
        values[5] = unscramble(scramble(""));
        values[6] = unscramble(scramble(""));
        values[7] = unscramble(scramble(""));
        values[8] = unscramble(scramble(""));
        values[9] = unscramble(scramble(""));
        strings = values;

        // Editable properties in display order, ending with the inherited log descriptor. The
        // protocol choice is built from POP and IMAP, so a chosen value equals what
        // getMessageIterator compares against.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), false, new IntegerField(110, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{POP, IMAP})),
                new PropertyDescriptor(unscramble(scramble("")), false,
                        new ChoiceField(new String[]{PLAIN, SSL, START_TLS})),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),

                new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
                new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),

                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
                new PropertyDescriptor(unscramble(scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    private String hostname;

    /**
     * Passed unchanged to the mail client's setPort and to each download event, with no range
     * check here.
     */
    private int port;

    private String protocol;

    /**
     * Handed to the iterator, which uses it to choose between a direct client and a proxy-style
     * client.
     */
    private String connectionType;

    private String username;

    private String password;

    /**
     * Lookup key for findDecryptionKeys. When it resolves to no key ring, encrypted messages are
     * stored undecrypted.
     */
    private String privateDecryptionKey;

    /**
     * Lookup key for findVerificationKeys. It is used to check signatures and is also passed,
     * possibly resolving to null, to the decrypter. Without a key ring, signed messages are stored
     * unchecked.
     */
    private String verificationKey;

    private String messageDirectory;

    private String attachmentsDirectory;

    /**
     * When true, every message is removed through the iterator right after storeMessage returns,
     * including messages skipped because their file already existed.
     */
    private boolean deleteMessages;

    /**
     * Optional trace file for the mail protocol session. It is opened in append mode, so
     * successive runs accumulate in one file.
     */
    private String debugFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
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

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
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

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public String getMessageDirectory() {
        return messageDirectory;
    }

    public void setMessageDirectory(String messageDirectory) {
        this.messageDirectory = messageDirectory;
    }

    public String getAttachmentsDirectory() {
        return attachmentsDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory) {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public boolean getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(boolean deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Store comes before remove, so a message is deleted only after storeMessage returned without
     * throwing. The finally block closes the debug stream, which may be null.
     */
    @Override
    protected void execute() throws Exception {
        PrintStream debugStream = createDebugStream();
        try {
            for (Iterator i = getMessageIterator(debugStream); i.hasNext();) {
                storeMessage((CheckEmailAction.EmailEntry) i.next());
                
                if (deleteMessages) {
                    i.remove();
                }
                
                if (AbstractRemoteAction.flowFlag != 0) {
                    break;
                }
            }
        } finally {
            IOTools.close(debugStream);
        }
    }

    /**
     * Returns null when debugFile is not a valid string, and the iterators then leave debugging
     * off.
     */
    private PrintStream createDebugStream() throws IOException {
        PrintStream debug = null;
        if (StringTools.isValidString(debugFile)) {
            debug = new PrintStream(new FileOutputStream(debugFile, true));
        }
        return debug;
    }

    /**
     * The iterator is already connected and has listed the mailbox, so connection or login
     * failures surface here as PopException or ImapException before any message is stored.
     */
    private Iterator getMessageIterator(PrintStream debugStream) throws Exception {
        if (POP.equals(protocol)) {
            return new CheckEmailAction.POPMessages(hostname, port, username, password, connectionType, debugStream);
        } else if (IMAP.equals(protocol)) {
            return new CheckEmailAction.IMAPMessages(hostname, port, username, password, connectionType, debugStream);
        } else {
            throw new IllegalStateException(strings[0] + protocol);
        }
    }

    private void storeMessage(CheckEmailAction.EmailEntry entry) throws Exception {
        // the server's id names the message's file and attachment folder: no separator or parent reference in it
        String name = entry.id.replace('/', '_').replace('\\', '_').replace("..", "__");
        // Example: id "a/../b" becomes "a_.._b" after the slash replacement and then "a____b", and
        // the message is saved as that name plus the strings[4] suffix inside messageDirectory.
        File saveFile = new File(messageDirectory, name + strings[4]);
        // An existing file means this id was stored earlier, so the message is neither processed
        // nor written again, and its attachments are not rewritten.
        if (!saveFile.exists()) {
            // The saved copy is the result of PGP processing, not the raw message as fetched.
            MailMessage message = applyPGP(entry.message);
            store(message.serialize(), saveFile);
            
            Enumeration parts = message.getFileParts();
            // The attachment folder is created only when there is at least one file part.
            if (parts.hasMoreElements()) {
                File saveDirectory = new File(attachmentsDirectory, name);
                saveDirectory.mkdirs();
                storeAttachments(parts, saveDirectory);
            }
        }
    }

    /**
     * Chooses the PGP step from the top-level content type: signed mail goes through verifyMessage
     * first, encrypted mail through decryptMessage, and any other message is returned as given.
     */
    private MailMessage applyPGP(MailMessage source) throws Exception {
        MailMessage message = source;

        String contentType = message.getContentType();
        if (messageSigned(contentType)) {
            verifyMessage(message);
            
            if (AbstractRemoteAction.flowFlag == 0) {
                return message;
            }
        }

        if (messageEncrypted(contentType)) {
            message = decryptMessage(message);
        }

        return message;
    }

    /**
     * A substring test, so the marker can sit anywhere in the header value, for example among
     * parameters. A null content type would throw NullPointerException.
     */
    private boolean messageSigned(String contentType) {
        return contentType.indexOf(strings[3]) != -1;
    }

    private boolean messageEncrypted(String contentType) {
        return contentType.indexOf(strings[1]) != -1;
    }

    /**
     * Writes each file part and then fires one download event for it with its name, folder and
     * byte count. A nonzero flowFlag stops the loop after the current part is saved.
     */
    private void storeAttachments(Enumeration parts, File saveDirectory) throws Exception {
        while (parts.hasMoreElements()) {
            FilePart part = (FilePart) parts.nextElement();

            File saveFile = getAttachmentFile(saveDirectory, part.findFileName());
            store(part.getContent(), saveFile);

            attachmentReceived(saveFile.getName(), saveDirectory.getAbsolutePath(), part.getContent().length);
            
            if (AbstractRemoteAction.flowFlag != 0) {
                break;
            }
        }
    }

    /**
     * Only the last path segment of the name supplied in the message is used, so "../../x.txt"
     * becomes x.txt inside saveDirectory. Empty names, "." and ".." fall back to the current time
     * in milliseconds plus the strings[2] suffix.
     */
    private File getAttachmentFile(File saveDirectory, String originalFileName) {
        File targetFile;
        String baseName = StringTools.isValidString(originalFileName) ? new File(originalFileName).getName() : null;
        if (StringTools.isValidString(baseName) && !".".equals(baseName) && !"..".equals(baseName)) {
            targetFile = new File(saveDirectory, baseName);
        } else {
            targetFile = new File(saveDirectory, System.currentTimeMillis() + strings[2]);
        }
        return targetFile;
    }

    /**
     * FileOutputStream truncates any existing file, and the stream is closed even when write
     * throws.
     */
    private void store(byte[] contents, File saveFile) throws IOException {
        OutputStream out = null;

        try {
            out = new FileOutputStream(saveFile);
            out.write(contents);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Reports the saved attachment as a file download from the mail server's host and port, tagged
     * with the inherited domain.
     */
    private void attachmentReceived(String name, String path, long length) {
        new ExternalFileDownloadEvent(domain, hostname, port, name, path, length, true).fire();
    }

    /**
     * Returns without checking when no verification key ring is found. Otherwise it expects the
     * signed layout: the first part, serialized with its own headers, is the signed content, and
     * the second part's body is the signature. A message with fewer than two parts fails at
     * nextElement.
     */
    private void verifyMessage(MailMessage message) throws Exception {
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        if (verificationKeys == null) {
            return;
        }

        Enumeration signatureParts = message.getParts();
        byte[] signedContent = ((MimePart) signatureParts.nextElement()).serialize();
        byte[] signature = ((MimePart) signatureParts.nextElement()).getBody();
        FACTORY.createVerifier(verificationKeys).process(signedContent, signature);
    }

    /**
     * Without a decryption key ring the message is returned untouched. Argument order matters:
     * replaceHeaders runs before createMessage is entered and rewrites source's headers, so the
     * header block that createMessage splits off is the decrypted one.
     */
    private MailMessage decryptMessage(MailMessage source) throws Exception {
        PGPSecretKeyRing decryptionKeys = findDecryptionKeys(privateDecryptionKey);
        if (decryptionKeys == null) {
            return source;
        }

        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        byte[] encrypted = getMessageData(source);
        byte[] decrypted = FACTORY.createDecrypter(decryptionKeys, PASSWORD, verificationKeys).decrypt(encrypted);
        return createMessage(source, replaceHeaders(source, StringTools.decode(decrypted, strings[6])));
    }

    /**
     * Returns the charset-encoded text of the first part whose content type starts with the
     * strings[7] prefix. If no part matches, an empty array is handed on to the decrypter.
     */
    private byte[] getMessageData(MailMessage source) throws Exception {
        byte[] data = new byte[0];
        
        Enumeration parts = source.getParts();
        while (parts.hasMoreElements()) {
            MimePart part = (MimePart) parts.nextElement();
            String contentType = part.getContentType();

            if (contentType.startsWith(strings[7])) {
                data = StringTools.encode(part.getText(), strings[6]);
                break;
            }
            
            if (AbstractRemoteAction.flowFlag != 0) {
                break;
            }
        }
        
        return data;
    }

    /**
     * Clears every header on target first. If the decrypted text has its own header block, those
     * headers take over and only the body is returned. Otherwise target gets the strings[8]
     * content type and the whole text becomes the body.
     */
    private String replaceHeaders(MailMessage target, String message) throws Exception {
        target.clearHeaders();
        
        String[] parts = splitMessageData(message);
        if (StringTools.isValidString(parts[0])) {
            setHeaders(target, parts[0]);
            return parts[1];
        } else {
            target.setContentType(strings[8]);
            return message;
        }
    }

    /**
     * Each line is encoded with the strings[6] charset and parsed as a Header. A fragment that is
     * still not a named header after all remaining lines are joined to it is dropped.
     */
    private void setHeaders(MailMessage target, String headers) throws Exception {
        String[] headerLines = headers.split(strings[9]);
        for (int i = 0; i < headerLines.length; i++) {
            String headerLine = headerLines[i];
            Header header = new Header(StringTools.encode(headerLine, strings[6]));
            // continuation lines are appended until the header parses
            while (!header.isNamed()) {
                // Example: with an unnamed line A followed by line B, the header is rebuilt from
                // A+B with no separator, and i moves past B, so the outer loop resumes after B.
                if (i + 1 < headerLines.length) {
                    headerLine += headerLines[++i];
                    header = new Header(StringTools.encode(headerLine, strings[6]));
                } else {
                    break;
                }
                
                if (AbstractRemoteAction.flowFlag != 0) {
                    break;
                }
            }

            if (header.isNamed()) {
                target.addHeader(header);
            }
            
            if (AbstractRemoteAction.flowFlag != 0) {
                break;
            }
        }
    }

    /**
     * Rebuilds the raw text as source's current header block, the strings[5] separator and the
     * content, then reparses it into a new MailMessage.
     */
    private MailMessage createMessage(MailMessage source, String content) throws Exception {
        String[] existingParts = splitMessageData(source);
        String message = existingParts[0] + strings[5] + content;
        return new MailMessage(StringTools.encode(message, strings[6]));
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        // Only one-character inputs are changed here, and longer strings pass to unscramble as
        // they are.
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by position modulo 5, so positions 0, 5
     * and 10 share a key. The result is interned, so equal constants are the same String instance.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Walks every id returned by a search of all messages and keeps the connection open until
     * hasNext reports the end. index starts at -1 and next increments it before reading, so with
     * two ids hasNext is true at -1 and 0 and false at 1. The entry id is the message UID.
     */
    static class IMAPMessages implements Iterator {

        private final ImapClient store;
        private final int[] ids;

        private int index;

        /**
         * Connection type values compared in getStore, built with this class's own keys.
         */
        private static final String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};

        public IMAPMessages(String hostname, int port, String username, String password, String connectionType,
                PrintStream debug) throws ImapException {
            store = getStore(hostname, port, username, password, connectionType);
            if (debug != null) {
                store.setDebug(true);
                store.setDebugStream(debug);
            }

            store.connect();

            ids = getMessageIDs();
            index = -1;
        }

        /**
         * ImapException is wrapped in RuntimeException because Iterator methods cannot declare
         * checked exceptions.
         */
        public void remove() {
            try {
                store.markDeleted(index);
            } catch (ImapException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Disconnects as a side effect when it returns false, so the session ends only when the
         * caller asks once more after the last message.
         */
        public boolean hasNext() {
            try {
                boolean hasNext = ids.length > 0 && index + 1 < ids.length;
                if (!hasNext) {
                    store.disconnect();
                }
                return hasNext;
            } catch (ImapException e) {
                throw new RuntimeException(e);
            }
        }

        public Object next() {
            index++;
            try {
                int id = ids[index];
                // The UID is turned into decimal text, and that text names the stored message file
                // and attachment folder.
                return new CheckEmailAction.EmailEntry(Integer.toString(store.getUid(id)), store.fetchMessage(id));
            } catch (ImapException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A connectionType equal to strings[1] gives a plain ImapClient. Any other value, null
         * included, gives a ProxySocket whose mode is 0 for strings[0] and 1 otherwise.
         */
        private ImapClient getStore(String hostname, int port, String username, String password, String connectionType) {
            ImapClient client;

            if (strings[1].equals(connectionType)) {
                client = new ImapClient(hostname, username, password);
                client.setPort(port);
            } else {
                ProxySocket pclient = new ProxySocket(hostname, username, password);
                pclient.setMode(strings[0].equals(connectionType) ? 0 : 1);
                pclient.setPort(port);
                client = pclient;
            }

            return client;
        }

        /**
         * A null search result is treated as an empty mailbox.
         */
        private int[] getMessageIDs() throws ImapException {
            int[] ids = store.searchAll();
            if (ids == null) {
                ids = new int[0];
            }
            return ids;
        }

        // Decodes the obfuscated string constants together with unscramble.
        private static char[] scramble(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x1c;
            }
            return chars;
        }

        /**
         * The same position-keyed XOR and interning as the outer class, with this class's keys.
         */
        private static String unscramble(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 12;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Walks POP message numbers 1 to count. index starts at 0 and next increments it before
     * fetching, so for count 3 it fetches 1, 2 and 3, and hasNext returns false, disconnecting, at
     * index 3. The entry id is the server's unique id for the message.
     */
    static class POPMessages implements Iterator {

        private final POP3Client store;
        private final int count;

        private int index;

        private static final String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};

        public POPMessages(String hostname, int port, String username, String password, String connectionType,
                PrintStream debug) throws PopException {
            store = createImpl(hostname, port, username, password, connectionType);
            if (debug != null) {
                store.setDebug(true);
                store.setLogStream(debug);
            }

            store.connect();

            count = store.getMessageCount();
            index = 0;
        }

        /**
         * index still holds the number of the message last returned by next, and that number is
         * what deleteMessage receives.
         */
        public void remove() {
            try {
                store.deleteMessage(index);
            } catch (PopException e) {
                throw new RuntimeException(e);
            }
        }

        public boolean hasNext() {
            try {
                boolean hasNext = count > 0 && index < count;
                if (!hasNext) {
                    store.disconnect();
                }
                return hasNext;
            } catch (PopException e) {
                throw new RuntimeException(e);
            }
        }

        public Object next() {
            index++;
            try {
                String id = store.getUniqueId(index);
                return new CheckEmailAction.EmailEntry(id, store.retrieveMessage(index));
            } catch (PopException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * strings[0] selects a plain POP3Client. Any other value, null included, gives a
         * SecureProxyClient with mode 0 for strings[1] and 1 otherwise, which is the reverse of
         * the constant order in IMAPMessages.
         */
        private POP3Client createImpl(String hostname, int port, String username, String password, String connectionType) {
            POP3Client client;

            if (strings[0].equals(connectionType)) {
                client = new POP3Client(hostname, username, password);
                client.setPort(port);
            } else {
                SecureProxyClient pclient = new SecureProxyClient(hostname, username, password);
                pclient.setMode(strings[1].equals(connectionType) ? 0 : 1);
                pclient.setPort(port);
                client = pclient;
            }

            return client;
        }

        // Decodes the obfuscated string constants together with unscramble.
        private static char[] scramble(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x7e;
            }
            return chars;
        }

        /**
         * The same position-keyed XOR and interning as the outer class, with this class's own
         * keys.
         */
        private static String unscramble(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 34;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 126;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /** A message fetched from the mailbox, with the id it is stored under. */
    static class EmailEntry {
        final String id;
        final MailMessage message;

        EmailEntry(String id, MailMessage message) {
            this.id = id;
            this.message = message;
        }
    }
}
