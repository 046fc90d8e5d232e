// Stand-in for the install4j API (com.install4j.api), which no registry serves: what an installer
// action reads of the installation (the installer's variables and the installation directory).
package com.install4j.api.context;

import java.io.File;

public interface InstallerContext {
    Object getVariable(String name);

    File getInstallationDirectory();
}
