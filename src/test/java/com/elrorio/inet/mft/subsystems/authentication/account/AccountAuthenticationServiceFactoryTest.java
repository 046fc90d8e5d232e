package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.KeyResult;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.subsystems.authentication.SignInDomain;
import com.elrorio.inet.mft.subsystems.keys.KeystoreService;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.pgp.PGPKeystoreFile;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.TestKeys;
import com.elrorio.util.keystore.files.CertificateMapFile;
import com.elrorio.util.keystore.files.KeyPairMapFile;
import com.elrorio.util.keystore.files.PublicKeyMapFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The accounts sign-in jobs: the service the server's factory makes asks the domain's store for
 * the login's account. A login the store has no account for is refused; for a stored account the
 * store stops where it reads it back. The same service answers the SSH public-key sign-in.
 */
class AccountAuthenticationServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void theStoreIsAskedForTheAccount() throws Exception {
        SignInDomain server = new SignInDomain(dir, "alice");
        new AccountAuthenticationServiceFactory(server.server, "accounts", server.files);
        server.add(new AccountAuthenticationServiceDescriptor());

        server.assertRefused("bob", "");
        server.assertStopsAtTheStoredAccount("alice", "");
    }

    /**
     * The SSH public-key sign-in, as its handlers post it to the domain: the server's key store
     * service holds the public key under alias k1 (its file written before it starts), alice's
     * account binds k1. The domain's stores can't read an account back (hidden XML names, hidden
     * queries), so the test answers for them.
     */
    @Test
    void aKeyBoundToTheAccountSignsItIn() throws Exception {
        PublicKeyMap keys = new PublicKeyMap();
        keys.set("k1", new PublicKeyRecord(TestKeys.KEY_PAIR.getPublic()));
        new PublicKeyMapFile(new FileSource(dir.resolve("keys").toString())).write(keys);
        CommonEventContext server = new CommonEventContext();
        new KeystoreService(new CertificateMapFile(new FileSource(dir.resolve("certificates").toString())),
                new PublicKeyMapFile(new FileSource(dir.resolve("keys").toString())),
                new KeyPairMapFile(new FileSource(dir.resolve("pairs").toString())),
                new PGPKeystoreFile(new FileSource(dir.resolve("pgp").toString()))).start(server);
        new AccountAuthenticationServiceFactory(server, "accounts", new XMLFileFactory<>(
                new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), dir.resolve("home").toString(), false)}, null);
        alice.setBindedKeys(new String[] {"k0", "k1"});
        domain.attach((AccountRequestHandler) (r, c) -> {
            if (r.getName().equals("alice")) r.setAccount(alice);
            return true;
        }, AccountRequest.class);
        domain.attach((GroupRequestHandler) (r, c) -> true, GroupRequest.class);
        new CreateServiceRequest(server, domain, new AccountAuthenticationServiceDescriptor(), null, true).fire();

        KeyResult signedIn = domain.post(new KeyResult("alice", TestKeys.KEY_PAIR.getPublic()));
        assertSame(alice, signedIn.getAccount());
        assertNotNull(signedIn.getAccountOptions().getFile("/"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PublicKey other = generator.generateKeyPair().getPublic();
        assertRefused(domain, "alice", other);
        assertRefused(domain, "bob", TestKeys.KEY_PAIR.getPublic());
        alice.setEnabled(false);
        assertRefused(domain, "alice", TestKeys.KEY_PAIR.getPublic());
    }

    private static void assertRefused(Domain domain, String login, PublicKey key) {
        Request.RequestException refusal = assertThrows(Request.RequestException.class, () -> domain.post(new KeyResult(login, key)));
        assertEquals(Request.RequestException.class, refusal.getClass());
        assertEquals("", refusal.getMessage());
    }
}
