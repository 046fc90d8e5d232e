package com.elrorio.inet.mft.management.client.console;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.lang.reflect.Constructor;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class ConsoleClientApplicationTest {

    /**
     * The console client sets the manager client and the console handler going and fires the init
     * request. The manager client is made from the default configuration file, whose name is a hidden
     * string: no file is found, so there is no connection to ask for; and the texts come from a
     * resource bundle whose name is hidden too, so the first message to the console fails.
     */
    @Test
    void startFindsNoConfigurationAndNoTexts() throws Exception {
        Constructor<ConsoleClientApplication> constructor = ConsoleClientApplication.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ConsoleClientApplication application = constructor.newInstance();

        assertThrows(HandleException.class, () -> new ClientContextHolder(application).getClient());
        assertThrows(MissingResourceException.class, () -> new StringResource(application, "").toString());
    }
}
