package com.elrorio.inet.mft.subsystems.authentication.phone;

import com.elrorio.inet.mft.subsystems.DomainServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceFactory;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The phone sign-in job: the factory the server creates stops as it is made, before it binds to
 * the server: the service type it passes to its base class is a hidden string.
 */
class PhoneAuthenticationTest {

    @TempDir
    Path dir;

    @Test
    void theFactoryStopsAtItsHiddenType() {
        CommonEventContext server = new CommonEventContext();
        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class, () -> new PFServiceFactory(server, "phone",
                dir.toString(), new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString()))));
        assertEquals(DomainServiceFactory.class.getName(), stop.getStackTrace()[1].getClassName());
    }
}
