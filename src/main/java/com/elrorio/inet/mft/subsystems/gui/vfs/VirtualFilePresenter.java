package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

/** Makes a new virtual path or edits one. */
public interface VirtualFilePresenter {

    /** @param files the paths the new one may not repeat */
    void create(Listener listener, VirtualFileDescriptor[] files, String... reverseProxies);

    void edit(Listener listener, VirtualFileDescriptor file, String... reverseProxies);

    interface Listener {

        void onCreateCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor file);

        void onEditCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor file);

        void onCancelled(VirtualFilePresenter presenter);
    }
}
