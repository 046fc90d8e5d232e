package com.elrorio.inet.mft.subsystems.gui.vfs;

/** Edits a virtual path: where it leads and what it allows. */
public interface VirtualFileView {

    void show(Listener listener);

    void hide();

    String getPath();

    void setPath(String path);

    void setPathEnabled(boolean enabled);

    String getRealPath();

    void setRealPath(String path);

    void setRealPathSelected(boolean use);

    boolean isRealPathSelected();

    void setReverseProxies(String... proxies);

    String getReverseProxy();

    void setReverseProxy(String proxy);

    void setReverseProxySelected(boolean use);

    boolean isReverseProxySelected();

    boolean isCreateIfNotExists();

    void setCreateIfNotExists(boolean selected);

    boolean isIndexable();

    void setIndexable(boolean selected);

    boolean isDenied();

    void setDenied(boolean selected);

    boolean isSecured();

    void setSecured(boolean selected);

    boolean isFileDownloadingSelected();

    void setFileDownloadingSelected(boolean selected);

    boolean isFileUploadingSelected();

    void setFileUploadingSelected(boolean selected);

    boolean isFileDeletionSelected();

    void setFileDeletionSelected(boolean selected);

    boolean isFileAppendingSelected();

    void setFileAppendingSelected(boolean selected);

    boolean isFileListingSelected();

    void setFileListingSelected(boolean selected);

    boolean isFileRenamingSelected();

    void setFileRenamingSelected(boolean selected);

    boolean isDirectoriesListingSelected();

    void setDirectoriesListingSelected(boolean selected);

    boolean isDirectoryMakingSelected();

    void setDirectoryMakingSelected(boolean selected);

    boolean isDirectoryDeletionSelected();

    void setDirectoryDeletionSelected(boolean selected);

    boolean isSubdirectoriesBrowsingSelected();

    void setSubdirectoriesBrowsingSelected(boolean selected);

    void addVariable(String name);

    void selectRealPath();

    void showBadPathError();

    void showBadRealPathError();

    void showBadReverseProxyError();

    void showPathExistsError();

    interface Listener {

        void onSubmit(VirtualFileView view);

        void onCancel(VirtualFileView view);

        void onSelectRealPath(VirtualFileView view);

        void onAddVariable(VirtualFileView view);
    }
}
