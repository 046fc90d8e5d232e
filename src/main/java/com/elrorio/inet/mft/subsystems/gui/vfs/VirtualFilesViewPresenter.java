package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

/** Adds, edits and deletes the virtual paths of a list through the path dialog. */
public class VirtualFilesViewPresenter implements VirtualFilesView.Listener, VirtualFilePresenter.Listener {

    private final String[] reverseProxies;
    private final VirtualFilePresenter filePresenter;
    private VirtualFilesView view;

    /**
     * @param reverseProxies the names of the remote resources a path may stand for
     * @param variables the variables a real path may hold
     */
    public VirtualFilesViewPresenter(String[] reverseProxies, String[] variables) {
        Assert.notNull(reverseProxies);
        this.reverseProxies = reverseProxies;
        filePresenter = new VisualVirtualFilePresenter(new VirtualFileDialog(),
                new VisualVariablePresenter(new VariableDialog()), variables);
    }

    public void onInit(VirtualFilesView view) {
        this.view = view;
    }

    public void onAddFile(VirtualFilesView view) {
        filePresenter.create(this, view.getFiles(), reverseProxies);
    }

    public void onEditFile(VirtualFilesView view, VirtualFileDescriptor file) {
        filePresenter.edit(this, file, reverseProxies);
    }

    public void onDeleteFile(VirtualFilesView view, VirtualFileDescriptor file) {
        try {
            view.confirmDeletion(file);
            view.deleteFile(view.getSelectedIndex());
        } catch (CancellationException e) {
            // the path stays
        }
    }

    public void onCreateCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor file) {
        view.addFile(file);
        view.selectFile(view.getFiles().length - 1);
    }

    public void onEditCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor file) {
        view.replaceFile(file, view.getSelectedIndex());
    }

    public void onCancelled(VirtualFilePresenter presenter) {
    }
}
