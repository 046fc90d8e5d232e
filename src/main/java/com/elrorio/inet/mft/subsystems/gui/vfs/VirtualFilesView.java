package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.CancellationException;

/** Lists the virtual paths of an account, group or template. */
public interface VirtualFilesView {

    int moveFileUp(int index);

    int moveFileDown(int index);

    void selectFile(int index);

    void addFile(VirtualFileDescriptor file);

    void replaceFile(VirtualFileDescriptor file, int index);

    void deleteFile(int index);

    int getSelectedIndex();

    void confirmDeletion(VirtualFileDescriptor file) throws CancellationException;

    VirtualFileDescriptor[] getFiles();

    void setFiles(VirtualFileDescriptor[] files);

    interface Listener {

        void onInit(VirtualFilesView view);

        void onAddFile(VirtualFilesView view);

        void onEditFile(VirtualFilesView view, VirtualFileDescriptor file);

        void onDeleteFile(VirtualFilesView view, VirtualFileDescriptor file);
    }
}
