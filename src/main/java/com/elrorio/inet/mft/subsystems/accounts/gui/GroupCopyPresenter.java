package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;

/** Copies a group under a name the user gives. */
public interface GroupCopyPresenter {

    /**
     * @param group the group to copy
     * @param groups the groups whose names the copy may not take
     * @return the copy
     * @throws CancellationException where the user cancels
     */
    Group copy(Group group, Group[] groups) throws CancellationException;
}
