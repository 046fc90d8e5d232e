/*
 * Installer action that writes the same two manager configuration files into the installation
 * directory, taking host, port and password from installer variables instead of the command line.
 * Each file is written only if it is absent or the user agrees to overwrite it. The shared
 * configuration object gets the shorter client timeout just before the client file is written.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.serialization.FileSource;

import java.io.File;

public final class SaveConfigurationAction extends AbstractInstallAction {

    private static final String CLIENT_CONFIG_FILE =
            decodeString(xorChars(""));
    private static final String MANAGER_CONFIG_FILE =
            decodeString(xorChars(""));

    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    public boolean install(InstallerContext context)
            throws UserCanceledException {
        try {
            String host = (String) context.getVariable(strings[4]);
            // Casting and unboxing fail if the variable is missing or is not an Integer, and the
            // catch below turns that into an error dialog and a false result.
            int port = ((Integer) context.getVariable(strings[3])).intValue();
            String password =
                    (String) context.getVariable(strings[2]);
            ManagerConfiguration configuration =
                    new ManagerConfiguration(host, port, password,
                    DEFAULT_MANAGER_TIMEOUT, false);
            File file = new File(context.getInstallationDirectory(),
                    MANAGER_CONFIG_FILE);
            // Because of short-circuit evaluation, the confirmation dialog appears only when the
            // file already exists.
            if (!file.exists() || confirmFileOverwriting(file)) {
                new ManagerConfigurationFile(new FileSource(
                    file.getAbsolutePath())).write(configuration);
            }
            file = new File(context.getInstallationDirectory(),
                    CLIENT_CONFIG_FILE);
            if (!file.exists() || confirmFileOverwriting(file)) {
                // This is set inside the branch, so it applies even when the manager file was
                // skipped, and the object carries the manager timeout until here.
                configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
                new ManagerConfigurationFile(new FileSource(
                    file.getAbsolutePath())).write(configuration);
            }
        } catch (Throwable e) {
            // Catching Throwable also absorbs a UserCanceledException from the confirmation, so a
            // cancel is reported as an error and returns false instead of propagating.
            Util.showErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    private boolean confirmFileOverwriting(File file)
            throws UserCanceledException {
        // The dialog has no parent window, its message is the absolute path followed by
        // strings[1], and its boolean result decides whether the file is overwritten.
        return new Confirmation(null, strings[0],
                file.getAbsolutePath() + strings[1]).show();
    }

    private static char[] xorChars(String chars) {
        char[] source = chars.toCharArray();
        if (source.length == 1) {
            source[0] ^= 85;
        }
        return source;
    }

    private static String decodeString(char[] source) {
        int lengthx = source.length;
        char[] buffer = source;
        for (int i = 0; i < lengthx; i++) {
            char aChar = buffer[i];
            char xorChar = switch (i % 5) {case 0 -> 116; case 1 -> 10; case 2 -> 77; case 3 -> 6; default -> 85;};
            buffer[i] = (char) (aChar ^ xorChar);
        }
        return new String(buffer).intern();
    }
}
