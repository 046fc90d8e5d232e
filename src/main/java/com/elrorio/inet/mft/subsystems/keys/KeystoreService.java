/*
 * Holds the program's certificates, public keys, key pairs and PGP keys in memory, loading each
 * from its own DataFile when the service starts and writing all four back when a SetKeystoreMsg
 * arrives. Starting restores the four maps before any handler is bound on the event context, so no
 * request is served before they exist; stopping unbinds those handlers. Attach events repeat the
 * lookup bindings on a domain, and bind events register the get/set message handlers and message
 * assemblers on a session. The methods that read or replace the maps synchronize on the service,
 * so a caller gets either the whole old set or the whole new set. After a successful set, an
 * HttpsRestartEvent passes the new maps to its listeners.
 */
package com.elrorio.inet.mft.subsystems.keys;

import com.elrorio.inet.DeleteAccountAction;
import com.elrorio.inet.mft.common.PgpKeystoreRequest;
import com.elrorio.inet.mft.common.KeyMaterialLoader;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.Flags2;
import com.elrorio.inet.mft.common.KeystoreHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.server.HttpsRestartEvent;
import com.elrorio.inet.mft.management.server.ManagerEventListener;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.FeatureRequest;
import com.elrorio.inet.mft.management.server.ManagerServiceBase;
import com.elrorio.inet.mft.management.server.HttpsRestartListener;
import com.elrorio.inet.mft.management.server.KeystoreRequest;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.KeyStoreLoader;
import com.elrorio.inet.BindEvent;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreService extends AbstractService<EventContext> implements HttpsRestartListener, DeleteAccountAction, Flags2, KeystoreHandler, ManagerEventListener, MessageHandler, GetKeystoreMsg.Handler, SetKeystoreMsg.Handler {

    /**
     * Message assemblers for the get, reply and set keystore messages, built once and registered
     * on every session that raises a BindEvent.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS;
    /**
     * One backing file per kind of key material; each is required and fixed for the life of the
     * service.
     */
    private final DataFile<CertificateMap> certificatesFile;
    private final DataFile<PublicKeyMap> publicKeysFile;
    private final DataFile<KeyPairMap> keyPairsFile;
    private final DataFile<PgpKeystore> pgpKeysFile;
    private final Logger logger;
    /**
     * Current in-memory key material. These stay null until actualStart restores them, and
     * SetKeystoreMsg replaces all four together only after every file write has succeeded.
     */
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
    private PgpKeystore pgpKeystore;
    public static boolean toggleFlag;
    /**
     * Strings used as logger name, log texts, error text and toString labels, each produced by
     * running toXorChars and then decodeStrings once when the class loads.
     */
    private static final String[] logMessages = {decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))};

    static {
        ASSEMBLERS = new ManagerMsgAssembler[]{new GetKeystoreMsg.Assembler(), new KeystoreMsg.Assembler(), new SetKeystoreMsg.Assembler()};
    }

    /**
     * Rejects a null file through Assert before storing it. The CONFIG log calls toString, so at
     * this point it shows the files and four null maps.
     */
    public KeystoreService(DataFile<CertificateMap> certificatesFile, DataFile<PublicKeyMap> publicKeysFile, DataFile<KeyPairMap> keyPairsFile, DataFile<PgpKeystore> pgpKeysFile) {
        super();
        Assert.notNull(certificatesFile);
        this.certificatesFile = certificatesFile;
        Assert.notNull(publicKeysFile);
        this.publicKeysFile = publicKeysFile;
        Assert.notNull(keyPairsFile);
        this.keyPairsFile = keyPairsFile;
        Assert.notNull(pgpKeysFile);
        this.pgpKeysFile = pgpKeysFile;
        this.logger = Logger.getLogger(logMessages[18]);
        this.logger.log(Level.INFO, logMessages[16]);
        this.logger.log(Level.CONFIG, logMessages[17] + this);
        if (AbstractEvent.counter == 0) {
            return;
        }
        toggleFlag = !toggleFlag;
    }

    /**
     * Makes this service answer key store, key material and PGP keystore lookups within the
     * attached domain as well as on the service context.
     */
    public void handle(AttachEvent event) {
        Domain domain = event.getDomain();
        domain.bind(KeyStoreLoader.class, this);
        domain.bind(KeyMaterialLoader.class, this);
        domain.bind(PgpKeystoreRequest.class, this);
    }

    /**
     * The keys are handed to the loader only after FeatureRequest.perform returns; a Throwable
     * from either call ends the method without reaching the loader.
     */
    public synchronized void handle(KeyStoreLoader loader) {
        try {
            new FeatureRequest(this.context).perform();
            loader.setKeys(this.certificateMap, this.publicKeyMap);
        } catch (Throwable th) {
        }
    }

    /**
     * An alias not in the key-pair map leaves the loader untouched, so the caller keeps whatever
     * key pair it already had.
     */
    public synchronized void handle(KeyMaterialLoader keyLoader) {
        String alias = keyLoader.getAlias();
        if (!this.keyPairMap.contains(alias)) {
            return;
        }
        keyLoader.setKeyPair(this.keyPairMap.get(alias));
    }

    /**
     * Hands out all four current maps in one synchronized call, so the set cannot be replaced
     * halfway through.
     */
    public synchronized void handle(KeystoreRequest event) {
        event.setKeystores(this.certificateMap, this.publicKeyMap, this.keyPairMap, this.pgpKeystore);
    }

    public synchronized void handle(PgpKeystoreRequest target) {
        target.setPgpKeystore(this.pgpKeystore);
    }

    /**
     * Each new session gets the get/set handlers and the assemblers that turn its traffic into
     * those message objects.
     */
    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetKeystoreMsg.class, this);
        session.bind(SetKeystoreMsg.class, this);
        ManagerServiceBase.registerAssemblers(session, ASSEMBLERS);
    }

    /**
     * Replies on the requesting session with the request's id and the current four maps, then
     * marks the request handled.
     */
    public synchronized void handle(GetKeystoreMsg msg) {
        new KeystoreMsg(msg.getSession(), msg.getId(), this.certificateMap, this.publicKeyMap, this.keyPairMap, this.pgpKeystore).send();
        msg.setHandled();
    }

    public synchronized void handle(SetKeystoreMsg msg) {
        Session session = msg.getSession();
        try {
            CertificateMap certificateMap = msg.getCertificates();
            PublicKeyMap publicKeyMap = msg.getPublicKeys();
            KeyPairMap keyPairMap = msg.getKeyPairs();
            PgpKeystore pgpKeystore = msg.getPgpKeys();
            // The files are written in a fixed order: certificates, public keys, key pairs, PGP
            // keys. A failed write throws, so the later files are not written and the fields below
            // are not assigned. The failing store method then rewrites that file from the
            // in-memory maps, which still hold the previous values.
            storeCertificates(certificateMap);
            storePublicKeys(publicKeyMap);
            storeKeyPairs(keyPairMap);
            storePgpKeys(pgpKeystore);
            this.certificateMap = certificateMap;
            this.publicKeyMap = publicKeyMap;
            this.keyPairMap = keyPairMap;
            this.pgpKeystore = pgpKeystore;
            // Raised only after the fields hold the new maps, so listeners receive the stored set;
            // if raising throws, the catch below sends an error instead of success.
            new HttpsRestartEvent(this.context, this.certificateMap, this.publicKeyMap, this.keyPairMap, this.pgpKeystore).raise();
            ManagerServiceBase.sendSuccess(session, msg.getId());
        } catch (Throwable th) {
            // Any Throwable is logged with its stack trace and reported back to the sender with
            // the exception's message.
            this.logger.log(Level.WARNING, logMessages[4], th);
            ManagerServiceBase.sendError(session, msg.getId(), logMessages[5], th.getMessage());
        } finally {
            // Runs on success and failure alike, so the message is always marked handled.
            msg.setHandled();
        }
    }

    @Override
    public String toString() {
        // Builds a description from each file and then each current map, closing with a brace.
        String str = (((logMessages[8] + this.certificatesFile) + logMessages[9] + this.publicKeysFile) + logMessages[12] + this.keyPairsFile) + logMessages[15] + this.pgpKeysFile;
        String result = ((((str + logMessages[11] + this.certificateMap) + logMessages[10] + this.publicKeyMap) + logMessages[14] + this.keyPairMap) + logMessages[13] + this.pgpKeystore) + '}';
        if (toggleFlag) {
            AbstractEvent.counter++;
        }
        return result;
    }

    @Override
    protected void actualStart() throws Exception {
        this.certificateMap = restoreCertificates();
        this.publicKeyMap = restorePublicKeys();
        this.keyPairMap = restoreKeyPairs();
        this.pgpKeystore = restorePgpKeys();
        this.logger.log(Level.INFO, logMessages[19]);
        this.logger.log(Level.CONFIG, logMessages[17] + this);
        attach();
    }

    @Override
    protected void actualStop() {
        // Removes the same five context bindings that attach made.
        detach();
        this.logger.log(Level.INFO, logMessages[7]);
    }

    @Override
    protected void actualDispose() {
        this.logger.log(Level.INFO, logMessages[3]);
    }

    private void attach() {
        // The context bindings made here are the ones detach removes.
        this.context.bind(AttachEvent.class, this);
        this.context.bind(KeystoreRequest.class, this);
        this.context.bind(BindEvent.class, this);
        this.context.bind(KeyMaterialLoader.class, this);
        this.context.bind(KeyStoreLoader.class, this);
    }

    private void detach() {
        this.context.unbind(AttachEvent.class, this);
        this.context.unbind(KeystoreRequest.class, this);
        this.context.unbind(BindEvent.class, this);
        this.context.unbind(KeyMaterialLoader.class, this);
        this.context.unbind(KeyStoreLoader.class, this);
    }

    // On a failed write the previous contents are written back before rethrowing.
    private void storeCertificates(CertificateMap certificateMap) throws IOException {
        try {
            this.certificatesFile.write(certificateMap);
        } catch (IOException e) {
            this.certificatesFile.write(this.certificateMap);
            throw e;
        }
    }

    /**
     * When the file may not be read, the service starts with an empty certificate map and logs
     * that, rather than failing. The other three restore methods follow the same pattern.
     */
    private CertificateMap restoreCertificates() throws Exception {
        if (this.certificatesFile.readAllowed()) {
            return this.certificatesFile.read();
        }
        this.logger.log(Level.INFO, logMessages[2]);
        return new CertificateMap();
    }

    /**
     * Same rollback as storeCertificates, restoring the file from the current public-key map.
     */
    private void storePublicKeys(PublicKeyMap publicKeyMap) throws IOException {
        try {
            this.publicKeysFile.write(publicKeyMap);
        } catch (IOException e) {
            this.publicKeysFile.write(this.publicKeyMap);
            throw e;
        }
    }

    private PublicKeyMap restorePublicKeys() throws Exception {
        if (this.publicKeysFile.readAllowed()) {
            return this.publicKeysFile.read();
        }
        this.logger.log(Level.INFO, logMessages[6]);
        return new PublicKeyMap();
    }

    /**
     * Same rollback as storeCertificates, restoring the file from the current key-pair map.
     */
    private void storeKeyPairs(KeyPairMap keyPairMap) throws IOException {
        try {
            this.keyPairsFile.write(keyPairMap);
        } catch (IOException e) {
            this.keyPairsFile.write(this.keyPairMap);
            throw e;
        }
    }

    private KeyPairMap restoreKeyPairs() throws Exception {
        if (this.keyPairsFile.readAllowed()) {
            return this.keyPairsFile.read();
        }
        this.logger.log(Level.INFO, logMessages[1]);
        return new KeyPairMap();
    }

    /**
     * Same rollback as storeCertificates, restoring the file from the current PGP keystore.
     */
    private void storePgpKeys(PgpKeystore pgpKeystore) throws IOException {
        try {
            this.pgpKeysFile.write(pgpKeystore);
        } catch (IOException e) {
            this.pgpKeysFile.write(this.pgpKeystore);
            throw e;
        }
    }

    /**
     * Falls back to a new, empty PgpKeystore when the file may not be read.
     */
    private PgpKeystore restorePgpKeys() throws Exception {
        if (this.pgpKeysFile.readAllowed()) {
            return this.pgpKeysFile.read();
        }
        this.logger.log(Level.INFO, logMessages[0]);
        return new PgpKeystore();
    }
	
	/**
	 * Only a one-character input is changed, by XOR with '4'; longer and empty inputs come back as
	 * their plain character arrays.
	 */
	private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '4');
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decodeStrings(char[] chars) {
        // The key depends only on i % 5. For example, position 6 gives 6 % 5 = 1, so that
        // character is XORed with 127, while positions 2 and 3 both use a space. The array is
        // changed in place.
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ '7');
                    break;
                case 1:
                    c = (char) (c ^ 127);
                    break;
                case 2:
                    c = (char) (c ^ ' ');
                    break;
                case 3:
                    c = (char) (c ^ ' ');
                    break;
                default:
                    c = (char) (c ^ '4');
                    break;
            }
            chars[i] = c;
        }
        // Interning returns the one shared String instance for equal contents.
        return new String(chars).intern();
    }
}
