/*
 * Holds the client's key pairs, certificates, public keys and PGP keystore, and caches one
 * instance as an attribute of the session context from ClientContextHolder.getSession. load
 * returns the cached instance; if none is there, it runs a GetKeystoreTask, fills a new instance
 * from the task and stores it. Edits made through the setters reach the server only when commit
 * runs a SaveKeystoresTask. commit then stores this instance in the session again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetKeystoreTask;
import com.elrorio.inet.mft.management.SaveKeystoresTask;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.task.AbstractTask;

public class KeystoreSettings {

    private static final String CREATE_TITLE_KEY = xorDecode(toXorChars(""));
    private static final String SAVE_TITLE_KEY = xorDecode(toXorChars(""));

    private static final String ATTRIBUTE_KEY = xorDecode(toXorChars(""));

    public static KeystoreSettings load(EventContext context) throws Throwable {
        try {
            // Any Exception from the lookup, including the one thrown for a missing attribute,
            // leads to a fresh load from the server; Errors and other Throwables are not caught
            // here.
            return fromContext(context);
        } catch (Exception e) {
            return createNew(context);
        }
    }

    private static KeystoreSettings fromContext(EventContext context) throws Exception {
        ClientContextHolder holder = new ClientContextHolder(context);
        EventContext childContext = holder.getSession();
        KeystoreSettings result = (KeystoreSettings) childContext.getAttribute(ATTRIBUTE_KEY);
        // A missing attribute is turned into an exception so that load handles it the same way as
        // a failed session lookup.
        if (null == result) throw new Exception();
        return result;
    }

    private static KeystoreSettings createNew(EventContext context) throws Throwable {
        GetKeystoreTask task = new GetKeystoreTask(context);

        new TaskPerformer(new StringResource(context, CREATE_TITLE_KEY).toString(),
                true, new AbstractTask[]{task}).start();

        KeystoreSettings result = new KeystoreSettings(context);

        // Each setter asserts its argument is non-null, so a fetch that returned null for any part
        // fails here before anything is cached.
        result.setKeyPairMap(task.getKeyPairs());
        result.setCertificateMap(task.getCertificates());
        result.setPublicKeyMap(task.getPublicKeys());
        result.setPgpKeystore(task.getPgpKeys());

        result.storeInContext();

        return result;
    }

    private final EventContext context;
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private PgpKeystore pgpKeystore;

    /**
     * Private, so instances come only from createNew, which sets all four stores before caching
     * the instance.
     */
    private KeystoreSettings(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap) {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap) {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public void setPublicKeyMap(PublicKeyMap publicKeyMap) {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    public void setPgpKeystore(PgpKeystore pgpKeystore) {
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    public void commit() throws Throwable {
        new TaskPerformer(new StringResource(context, SAVE_TITLE_KEY).toString(),
                true, new AbstractTask[]{
                new SaveKeystoresTask(context,
                        certificateMap, publicKeyMap, keyPairMap, pgpKeystore)
        }).start();

        // Storing again after the save makes this instance the session's cached copy, even if
        // another was stored after it was loaded.
        storeInContext();
    }

    private void storeInContext() throws HandleException {
        // Uses the same session and key that fromContext reads, so later calls to load return this
        // instance.
        ClientContextHolder holder = new ClientContextHolder(context);
        EventContext childContext = holder.getSession();
        childContext.setAttribute(ATTRIBUTE_KEY, this);
    }

    private static char[] toXorChars(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 40;
        return clear;
    }

    private static String xorDecode(char[] ciphered) {
        char[] plain = ciphered;
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            plain[i] ^= (char) (0 == i % 5 ? 47 : 1 == i % 5 ? 41 : 2 == i % 5 ? 16 : 3 == i % 5 ? 79 : 40);
        }
        return new String(plain).intern();
    }
}
