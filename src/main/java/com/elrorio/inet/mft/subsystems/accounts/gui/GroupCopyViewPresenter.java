package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.StringTools;

/** Copies a group through a view that asks for the new name. */
public class GroupCopyViewPresenter implements GroupCopyPresenter, GroupCopyView.Listener {

    public static int counter;

    private final GroupCopyView view;

    public GroupCopyViewPresenter(GroupCopyView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public Group copy(Group group, Group[] groups) throws CancellationException {
        Assert.notNull(group);
        Assert.notNull(groups);
        view.setGroups(groups);
        view.setName(group.getName());
        view.setCancelled(true);
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancellationException();
        }
        VirtualFileDescriptor[] resources = group.getResources();
        VirtualFileDescriptor[] copies = new VirtualFileDescriptor[resources.length];
        for (int i = 0; i < resources.length; i++) {
            copies[i] = (VirtualFileDescriptor) resources[i].copy();
        }
        return new Group(view.getName(), copies);
    }

    public void onSubmit(GroupCopyView view) {
        String name = view.getName();
        if (!StringTools.isValidString(name)) {
            view.showBadNameError();
            return;
        }
        Group[] groups = view.getGroups();
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].getName().equalsIgnoreCase(name)) {
                view.showNameExistsError(name);
                return;
            }
        }
        view.setCancelled(false);
        view.setUnvisible();
    }

    public void onCancel(GroupCopyView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }
}
