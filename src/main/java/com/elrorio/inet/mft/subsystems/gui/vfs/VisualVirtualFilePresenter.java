/*
 * Drives the dialog that creates or edits a single virtual file mapping. create and edit store the
 * caller's listener and a mode flag, fill the VirtualFileView, and show it with this object as the
 * view's listener. On submit the input is validated, the view is hidden, and a local or remote
 * descriptor is built from the fields and reported to the stored listener; cancel only hides the
 * view and reports. Variables are picked through a VariablePresenter, and when one is chosen it is
 * decorated and added to the view. Each create or edit call overwrites listener, descriptors and
 * editMode, so only one dialog is tracked at a time.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

public class VisualVirtualFilePresenter
  implements VirtualFilePresenter, VariablePresenter.Listener, VirtualFileView.Listener
{
  private final VirtualFileView view;
  /**
   * This value is not checked for null and is passed unchanged to selectVariable.
   */
  private final String[] variables;
  private final VariablePresenter variablePresenter;

  private VirtualFilePresenter.Listener listener;

  /**
   * These are used only for the duplicate-path check in create mode. edit leaves this field as it
   * was.
   */
  private VirtualFileDescriptor[] descriptors;
  private boolean editMode;

  public VisualVirtualFilePresenter(VirtualFileView view, VariablePresenter variablePresenter, String[] variables)
  {
    Assert.notNull(view);
    this.view = view;

    Assert.notNull(variablePresenter);
    this.variablePresenter = variablePresenter;

    this.variables = variables;
  }

  public void create(VirtualFilePresenter.Listener listener, VirtualFileDescriptor[] files, String... reverseProxies)
  {
    Assert.notNull(listener);
    this.listener = listener;

    Assert.notNull(files);
    this.descriptors = files;

    editMode = false;

    // clearView resets every field to its default, and the path stays editable so a new virtual
    // path can be typed.
    clearView();
    view.setPathEnabled(true);

    view.setReverseProxies(reverseProxies);

    view.show(this);
  }

  public void edit(VirtualFilePresenter.Listener listener, VirtualFileDescriptor file, String... reverseProxies)
  {
    Assert.notNull(listener);
    this.listener = listener;

    editMode = true;

    clearView();
    // Reverse proxies are set before setDescriptor, because setDescriptor selects one of them for
    // a remote descriptor. Disabling the path keeps the virtual path fixed while editing, which is
    // also why validate skips the duplicate check in this mode.
    view.setReverseProxies(reverseProxies);
    setDescriptor(file);
    view.setPathEnabled(false);

    view.show(this);
  }

  public void onCompleted(VariablePresenter presenter, String variable)
  {
    // The chosen variable is decorated before the view receives it.
    view.addVariable(Variables.decorate(variable));
  }

  /**
   * Nothing needs undoing when variable selection is cancelled.
   */
  public void onCancelled(VariablePresenter presenter)
  {
  }

  public void onSubmit(VirtualFileView view)
  {
    // On invalid input the view has already shown its error and stays open for correction.
    if (!validate(view))
    {
      return;
    }

    this.view.hide();

    VirtualFileDescriptor file = createDescriptor(view);
    // In edit mode the listener gets onEditCompleted, and while VirtualFilesPanel.flag is 0
    // nothing else. Otherwise, and always in create mode, onCreateCompleted is called.
    if (editMode)
    {
      listener.onEditCompleted(this, file);
      if (VirtualFilesPanel.flag == 0)
        return;
    }
    listener.onCreateCompleted(VisualVirtualFilePresenter.this, file);
  }

  public void onCancel(VirtualFileView view)
  {
    view.hide();

    listener.onCancelled(this);
  }

  public void onSelectRealPath(VirtualFileView view)
  {
    view.selectRealPath();
  }

  public void onAddVariable(VirtualFileView view)
  {
    variablePresenter.selectVariable(this, variables);
  }

  private void clearView()
  {
    // Defaults: no path, an empty selected real path, create-if-not-exists on, not denied or
    // secured, indexable, and all ten permissions allowed.
    view.setPath(null);
    view.setRealPath("");
    view.setRealPathSelected(true);
    view.setReverseProxySelected(false);
    view.setCreateIfNotExists(true);

    view.setDenied(false);
    view.setSecured(false);
    view.setIndexable(true);

    view.setFileDownloadingSelected(true);
    view.setFileUploadingSelected(true);
    view.setFileAppendingSelected(true);
    view.setFileDeletionSelected(true);
    view.setFileListingSelected(true);
    view.setFileRenamingSelected(true);

    view.setDirectoryMakingSelected(true);
    view.setDirectoriesListingSelected(true);
    view.setDirectoryDeletionSelected(true);
    view.setSubdirectoriesBrowsingSelected(true);
  }

  private void setDescriptor(VirtualFileDescriptor file)
  {
    view.setPath(file.getPath());
    descriptorType:
    {
      // With flag at 0, a local descriptor skips the remote branch. A remote descriptor selects
      // its reverse proxy by name and turns create-if-not-exists off.
      if (file instanceof VirtualLocalFileDescriptor)
      {
        view.setRealPath(((VirtualLocalFileDescriptor)file).getRealPath());
        view.setRealPathSelected(true);
        view.setCreateIfNotExists(((VirtualLocalFileDescriptor)file).getCreateIfNotExists());
        if (VirtualFilesPanel.flag == 0)
          break descriptorType;
      }
      if (file instanceof VirtualRemoteFileDescriptor)
      {
        view.setReverseProxy(((VirtualRemoteFileDescriptor)file).getName());
        view.setReverseProxySelected(true);
        view.setCreateIfNotExists(false);
      }
    }

    view.setDenied(file.isDenied());
    view.setSecured(file.isSecured());
    view.setIndexable(file.isIndexable());

    AccessPermissions permissions = file.getAccessPermissions();
    view.setFileDownloadingSelected(permissions.isFileDownloadingAllowed());
    view.setFileUploadingSelected(permissions.isFileUploadingAllowed());
    view.setFileAppendingSelected(permissions.isFileAppendingAllowed());
    view.setFileDeletionSelected(permissions.isFileDeletionAllowed());
    view.setFileListingSelected(permissions.isFileListingAllowed());
    view.setFileRenamingSelected(permissions.isFileRenamingAllowed());

    view.setDirectoryMakingSelected(permissions.isDirectoryMakingAllowed());
    view.setDirectoriesListingSelected(permissions.isDirectoriesListingAllowed());
    view.setDirectoryDeletionSelected(permissions.isDirectoryDeletionAllowed());
    view.setSubdirectoriesBrowsingSelected(permissions.isSubdirectoriesBrowsingAllowed());
  }

  private boolean validate(VirtualFileView view)
  {
    // The checks run in order and the first failure shows its error and returns false. Example: a
    // path of "  " trims to empty and gives the bad-path error before the duplicate check is
    // reached.
    if (view.getPath().trim().length() == 0 || VfsPaths.resolve(VfsPaths.getEmptyPath(), view.getPath()) == null)
    {
      view.showBadPathError();

      return false;
    }

    // Paths are compared in canonical form, so two spellings that resolve to the same path count
    // as a duplicate.
    if (!editMode && Algorithms.find(descriptors, new SamePath(canonizePath(view.getPath()))) != null)
    {
      view.showPathExistsError();

      return false;
    }

    // Because of the else-if, only one of the real path and reverse proxy checks can report an
    // error per submit.
    if (view.isRealPathSelected() && view.getRealPath().trim().length() == 0)
    {
      view.showBadRealPathError();

      return false;
    }
    else if (view.isReverseProxySelected() && view.getReverseProxy() == null)
    {
      view.showBadReverseProxyError();

      return false;
    }

    return true;
  }

  private VirtualFileDescriptor createDescriptor(VirtualFileView view)
  {
    // The arguments are positional. This order, with deletion before appending and directories
    // listing before making, differs from the setter order in setDescriptor, so any edit must
    // follow the AccessPermissions constructor's parameter order.
    AccessPermissions permissions =
      new AccessPermissions(view.isFileDownloadingSelected(),
                            view.isFileUploadingSelected(),
                            view.isFileDeletionSelected(),
                            view.isFileAppendingSelected(),
                            view.isFileListingSelected(),
                            view.isFileRenamingSelected(),
                            view.isDirectoriesListingSelected(),
                            view.isDirectoryMakingSelected(),
                            view.isDirectoryDeletionSelected(),
                            view.isSubdirectoriesBrowsingSelected());

    // A selected real path yields a local descriptor; any other choice builds a remote one.
    return view.isRealPathSelected() ? createLocalFileDescriptor(view, permissions) : createRemoteFileDescriptor(view, permissions);
  }

  private VirtualFileDescriptor createLocalFileDescriptor(VirtualFileView view, AccessPermissions permissions)
  {
    return new VirtualLocalFileDescriptor(canonizePath(view.getPath()),
                                          permissions,
                                          view.isSecured(),
                                          view.isDenied(),
                                          view.isIndexable(),
                                          view.getRealPath(),
                                          view.isCreateIfNotExists());
  }

  private VirtualFileDescriptor createRemoteFileDescriptor(VirtualFileView view, AccessPermissions permissions)
  {
    return new VirtualRemoteFileDescriptor(canonizePath(view.getPath()),
                                           permissions,
                                           view.isSecured(),
                                           view.isDenied(),
                                           false,
                                           view.getReverseProxy());
  }

  private String canonizePath(String path)
  {
    // Resolving against the empty VFS path gives the canonical form. validate has already rejected
    // paths for which this returns null.
    return VfsPaths.resolve(VfsPaths.getEmptyPath(), path);
  }

  /**
   * A predicate that matches descriptors whose canonical path equals the stored path. Callers must
   * pass a path that is already canonical, as validate does through canonizePath.
   */
  public static class SamePath
    extends UnaryPredicate<VirtualFileDescriptor>
  {
    private final String path;

    public SamePath(String path)
    {
      this.path = path;
    }

    @Override
    public boolean evaluate(VirtualFileDescriptor file)
    {
      return VfsPaths.resolve(VfsPaths.getEmptyPath(), file.getPath()).equals(path);
    }

  }
}
