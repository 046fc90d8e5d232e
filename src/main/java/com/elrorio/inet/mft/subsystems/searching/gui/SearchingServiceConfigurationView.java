package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;

import javax.swing.JComponent;

/** Edits the configuration of the search service: when files and accounts are indexed. */
public interface SearchingServiceConfigurationView {

    Long getIndexingPeriod();

    void setIndexingPeriod(Long indexingPeriod);

    boolean isUpdateFileIndexUponUpload();

    void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload);

    boolean isUpdateFileIndexUponRename();

    void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename);

    boolean isUpdateAccountIndexUponUpdating();

    void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating);

    boolean isUpdateGroupIndexUponUpdating();

    void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating);

    void showErrorStartingIndexing(Exception ex);

    JComponent asJComponent();

    SearchingServiceConfiguration getConfiguration();

    interface Listener {

        void onInit(SearchingServiceConfigurationView view, SearchingServiceConfiguration configuration);

        SearchingServiceConfiguration getConfiguration(SearchingServiceConfigurationView view);

        void onStartIndexing(SearchingServiceConfigurationView view);
    }
}
