package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AuthenticationHandler2;
import com.elrorio.inet.DataConnectionHandler;
import com.elrorio.inet.EventCommandSupport;
import com.elrorio.inet.FileCommandHandler;
import com.elrorio.inet.FolderCommandHandler;
import com.elrorio.inet.ListCommandHandler;
import com.elrorio.inet.SessionBinder;
import com.elrorio.inet.SessionCommandHandler;
import com.elrorio.inet.StreamTransferTask;
import com.elrorio.inet.ftp4.FtpCommandHandler;
import com.elrorio.inet.ftp4.SecureSessionHandler;
import com.elrorio.inet.ftp4.SessionAttributes;
import com.elrorio.inet.ftp4.TlsUpgradeHandler;
import com.elrorio.inet.ftp4.UserCommandHandler;
import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.vfs.Password;
import com.elrorio.util.net.ssl.SSLParameters;
import sun.misc.Unsafe;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;

/**
 * The hidden strings an FTP session reads, supplied where the code reads them (each class's own
 * table, set after the class is initialised): the session's attribute names (one name for one
 * attribute, whichever class reads it), the commands' keywords and charsets, the charset of
 * password hashes and of listings, the variables of home directories' paths, and the names TLS needs. Nothing of the project's code is
 * replaced; the strings stay hidden outside the tests that call {@link #supply()}.
 */
final class FtpHiddenNames {

    private static final String CHARSET = "UTF-8";
    private static final Unsafe UNSAFE;
    private static boolean supplied;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private FtpHiddenNames() {
    }

    static synchronized void supply() {
        if (supplied) return;
        supplied = true;
        try {
            // TLS: the key manager's algorithm and provider, before SSLContextTools takes them
            SSLParameters.DEFAULT_ALGORITHM = KeyManagerFactory.getDefaultAlgorithm();
            SSLParameters.DEFAULT_PROVIDER = "SunJSSE";
            set(com.elrorio.util.net.ssl.SSLContextTools.class, "labels", 0, "server");
            set(com.elrorio.util.net.ssl.SSLContextTools.class, "labels", 1, "PKCS12");
            set(SecureSessionHandler.class, "messages", 10, "TLS");
            set(TlsUpgradeHandler.class, "messages2", 1, "TLS");
            set(TlsUpgradeHandler.class, "messages2", 2, "SSL");

            // the session's attributes
            set(EventCommandSupport.class, "strings", 0, "channel");
            set(EventCommandSupport.class, "strings", 1, "locale");
            set(EventCommandSupport.class, "strings", 2, "account");
            String[] handler = {"locale", "transfer", "user", "channel", "client", "error", "files", "account", "group"};
            int[] index = {4, 9, 10, 11, 24, 25, 27, 28, 29};
            for (int i = 0; i < index.length; i++) set(FtpCommandHandler.class, "strings", index[i], handler[i]);
            set(com.elrorio.inet.SessionAttributes.class, "accountKey", "account");
            set(com.elrorio.inet.SessionAttributes.class, "groupKey", "group");
            set(com.elrorio.inet.SessionAttributes.class, "quotaKey", "files");
            set(SessionAttributes.class, "sessionAttribute", "limits");
            set(SessionAttributes.class, "timestampAttribute", "time");
            set(SessionAttributes.class, "requestCountAttribute", "uploads");
            set(SessionAttributes.class, "failureCountAttribute", "downloads");
            set(SecureSessionHandler.class, "messages", 7, "protected");
            set(SecureSessionHandler.class, "messages", 8, "transfer");
            set(SecureSessionHandler.class, "messages", 11, "error");
            set(SecureSessionHandler.class, "protectionBufferAttribute", "buffer");
            set(SecureSessionHandler.class, "tlsModeAttribute", "client mode");
            set(TlsUpgradeHandler.class, "dataSecureAttribute", "protected");
            set(TlsUpgradeHandler.class, "messages2", 5, "error");
            set(UserCommandHandler.class, "userAttribute", "user");
            set(StreamTransferTask.class, "TIMEOUT_ATTRIBUTE", "timeout");
            set(SessionBinder.class, "strings", 0, "transfer");
            set(DataConnectionHandler.class, "strings", 0, "data connection");
            set(FileCommandHandler.class, "strings", 0, "offset");
            set(FileCommandHandler.class, "strings", 1, "rename");
            set(AuthenticationHandler2.class, "USER_KEY", "structure");
            set(AuthenticationHandler2.class, "PASS_KEY", "mode");
            set(AuthenticationHandler2.class, "TOKEN_KEY", "type");

            // the variables a home directory's path may hold
            set(com.elrorio.inet.mft.subsystems.Variables.class, "INSTALLDIR", "\u0002INSTALLDIR");
            set(com.elrorio.inet.mft.subsystems.Variables.class, "DOMAIN", "\u0002DOMAIN");
            set(com.elrorio.inet.mft.subsystems.Variables.class, "USERNAME", "\u0002USERNAME");

            // charsets: of password hashes, of listings and their line ends
            set(Password.class, "strings", 1, CHARSET);
            set(ListCommandHandler.class, "strings", 0, CHARSET);
            set(ListCommandHandler.class, "strings", 1, "line.separator");

            // the commands: every codec the handlers register reads with a charset, some by keyword
            Map<String, String> keywords = new HashMap<String, String>();
            String[] pairs = {
                    "NameCodec", "USER", "PathCodec2", "PASS", "EmptyMessageCodec", "QUIT", "NoArgCommandCodec", "NOOP", "EmptyMessageCodec2", "ABOR",
                    "StringPairMessageCodec", "TYPE", "TextMessageCodec3", "STRU", "StatusCodec", "MODE",
                    "ByteHeaderSerializer", "PORT", "StringHeaderSerializer", "EPRT", "SessionMessageCodec", "PASV",
                    "EmptyMessageCodec3", "EPSV", "LineMessageCodec", "CWD", "MarkerCodec2", "CDUP",
                    "PlainTypeFactory", "PWD", "PacketCodec", "MKD", "StringMessageCodec", "RMD", "StringCodec3", "DELE",
                    "StringPayloadCodec", "RNFR", "TextMessageCodec", "RNTO", "StringMessageCodec2", "RETR",
                    "SecondTextMessageCodec", "STOR", "PathCodec", "APPE", "LongCommandCodec", "REST", "ExtendedListingCodec", "NLST",
                    "RequestCodec", "SITE PSWD", "StringCodec2", "AUTH", "IntegerSerializer", "PBSZ", "TextMessageCodec5", "PROT",
                    "NoPayloadCodec2", "CCC"};
            for (int i = 0; i < pairs.length; i += 2) keywords.put("com.elrorio.inet." + pairs[i], pairs[i + 1]);
            Class<?>[] handlers = {FtpCommandHandler.class, SecureSessionHandler.class, TlsUpgradeHandler.class,
                    DataConnectionHandler.class, FolderCommandHandler.class, FileCommandHandler.class,
                    ListCommandHandler.class, AuthenticationHandler2.class, SessionCommandHandler.class};
            for (Class<?> type : handlers) {
                for (Codec2 codec : codecs(type)) name(codec, keywords.get(codec.getClass().getName()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The codecs a handler class registers (its static codec fields). */
    private static List<Codec2> codecs(Class<?> type) throws Exception {
        List<Codec2> codecs = new ArrayList<Codec2>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Codec2) codecs.add((Codec2) value);
            if (value instanceof Codec2[]) codecs.addAll(java.util.Arrays.asList((Codec2[]) value));
        }
        return codecs;
    }

    /**
     * Gives a codec its charset and keyword: each hidden string of its class is marked, the one
     * its name is read from gets the keyword (or the charset, where the test sends no such
     * command), the others the charset.
     */
    private static void name(Codec2 codec, String keyword) throws Exception {
        List<Object[]> slots = new ArrayList<Object[]>();
        for (Field field : codec.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            if (field.getType() == String.class) {
                slots.add(new Object[] {field, null});
            } else if (field.getType() == String[].class) {
                field.setAccessible(true);
                String[] table = (String[]) field.get(null);
                for (int i = 0; i < table.length; i++) slots.add(new Object[] {field, i});
            }
        }
        for (int i = 0; i < slots.size(); i++) put(slots.get(i), "\u0001" + i);
        String name = codec.getName();
        if (keyword != null && !name.startsWith("\u0001")) throw new IllegalStateException(codec + " names itself " + name);
        for (int i = 0; i < slots.size(); i++) {
            put(slots.get(i), keyword != null && name.equals("\u0001" + i) ? keyword : CHARSET);
        }
    }

    private static void put(Object[] slot, String value) throws Exception {
        Field field = (Field) slot[0];
        if (slot[1] == null) {
            set(field.getDeclaringClass(), field.getName(), value);
        } else {
            set(field.getDeclaringClass(), field.getName(), (Integer) slot[1], value);
        }
    }

    private static void set(Class<?> type, String name, int index, String value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        ((String[]) field.get(null))[index] = value;
    }

    /** Sets a static field, final or not (the class is initialised first). */
    private static void set(Class<?> type, String name, String value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.get(null);
        UNSAFE.putObject(UNSAFE.staticFieldBase(field), UNSAFE.staticFieldOffset(field), value);
    }
}
