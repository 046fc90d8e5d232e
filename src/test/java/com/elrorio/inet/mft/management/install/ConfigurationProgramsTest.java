package com.elrorio.inet.mft.management.install;

import com.install4j.api.context.InstallerContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The two ways the server's and the client's configuration files are written from a host, a port
 * and a password: the command-line program and the installer's action.
 */
class ConfigurationProgramsTest {

    @Test
    void commandLineProgramStopsAtItsHiddenOptionNames() {
        // the options' names are hidden strings, and an option must have a name
        Throwable stop = assertThrows(ExceptionInInitializerError.class,
                () -> ConfigurationApplication.main(new String[] {"-host", "127.0.0.1", "-port", "20880", "-password", "pw"}));
        assertInstanceOf(IllegalArgumentException.class, stop.getCause());
    }

    @Test
    void installerActionStopsAtItsHiddenVariableNames(@TempDir File directory) throws Exception {
        Map<String, Object> variables = new HashMap<>();
        variables.put("host", "127.0.0.1");
        variables.put("port", 20880);
        variables.put("password", "pw");
        InstallerContext context = new InstallerContext() {
            public Object getVariable(String name) {
                return variables.get(name);
            }

            public File getInstallationDirectory() {
                return directory;
            }
        };
        // the variables' names are hidden strings: the port is not found, the action reports it
        // and writes nothing
        assertFalse(new SaveConfigurationAction().install(context));
        assertEquals(0, directory.list().length);
    }
}
