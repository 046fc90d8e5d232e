package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;

/** Asks for the name of the copy of a group. */
public interface GroupCopyView {

    void setVisible(Listener listener);

    void setUnvisible();

    String getName();

    void setName(String name);

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    Group[] getGroups();

    void setGroups(Group[] groups);

    void showBadNameError();

    void showNameExistsError(String name);

    interface Listener {

        void onSubmit(GroupCopyView view);

        void onCancel(GroupCopyView view);
    }
}
