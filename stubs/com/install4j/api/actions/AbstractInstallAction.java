// Stand-in for the install4j API (com.install4j.api), which no registry serves: the base of an
// installer action, run by the installer (here by whoever calls install) with its context.
package com.install4j.api.actions;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractInstallAction {
    /** @return whether the action succeeded */
    public abstract boolean install(InstallerContext context) throws UserCanceledException;
}
