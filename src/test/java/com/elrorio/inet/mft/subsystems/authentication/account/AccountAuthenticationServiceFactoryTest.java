package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.SignInDomain;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The accounts sign-in job: the service the server's factory makes asks the domain's store for
 * the login's account. A login the store has no account for is refused; for a stored account the
 * store stops where it reads it back.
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
}
