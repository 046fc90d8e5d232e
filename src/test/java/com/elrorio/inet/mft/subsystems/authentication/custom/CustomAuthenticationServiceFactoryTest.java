package com.elrorio.inet.mft.subsystems.authentication.custom;

import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.SignInDomain;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The custom sign-in job: the factory the server creates makes the service from the class its
 * settings name; the service asks that class, and lets the credentials it accepts through to the
 * domain's store.
 */
class CustomAuthenticationServiceFactoryTest {

    /** The customer's check the settings name: one login and password pass. */
    public static class AliceOnly implements Authentication {
        public boolean perform(String login, String password) {
            return login.equals("alice") && password.equals("alice-pw");
        }
    }

    @TempDir
    Path dir;

    @Test
    void theNamedClassDecides() throws Exception {
        SignInDomain server = new SignInDomain(dir, "alice");
        new CustomAuthenticationServiceFactory(server.server, "custom", server.files);
        server.add(new CustomAuthenticationServiceDescriptor(AliceOnly.class.getName(), null));

        server.assertRefused("alice", "wrong");
        server.assertStopsAtTheStoredAccount("alice", "alice-pw");
    }
}
