package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.FileStoreService;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A domain as the server joins it for its sign-in services: the server's file store factory makes
 * the domain's account store from its descriptor (the directory's path variables are hidden
 * strings, so the store lands in a directory of the working directory named after the
 * installation directory and the domain), and an account is added through the store, as the
 * management adds one (with an empty password: any other stops at the hidden charset of Password).
 */
public class SignInDomain {

    public final CommonEventContext server = new CommonEventContext();
    public final DataFileFactory files;
    public final Domain domain;

    public SignInDomain(Path dir, String login) throws Exception {
        files = new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString()));
        new FileStoreService(server, "store", files);
        domain = new Domain(server, "domain", "");
        add(new FileStoreServiceDescriptor("store"));
        new AccountPersistRequest(domain, new Account(login, login, new char[0], new VirtualFileDescriptor[0], null))
                .execute();
    }

    /** Creates the domain's service from its descriptor, as the server does. */
    public void add(ServiceDescriptor descriptor) throws Exception {
        new CreateServiceRequest(server, domain, descriptor, null, true).fire();
    }

    /** Asserts that the sign-in service refused the credentials itself (the store holds no account for them or wasn't asked). */
    public void assertRefused(String login, String password) {
        Request.RequestException refusal = signIn(login, password);
        assertEquals(Request.RequestException.class, refusal.getClass());
        assertEquals("", refusal.getMessage());
    }

    /**
     * Asserts that the sign-in service let the credentials through to the domain's store, which
     * stops where it reads the stored account: the XML reader's element names are hidden strings.
     */
    public void assertStopsAtTheStoredAccount(String login, String password) {
        String refusal = signIn(login, password).getMessage();
        assertTrue(refusal.contains("ExpressionFactory$CreationException"), refusal);
    }

    private Request.RequestException signIn(String login, String password) {
        return assertThrows(Request.RequestException.class,
                () -> domain.post(new AuthenticationRequest(login, password, "127.0.0.1")));
    }
}
