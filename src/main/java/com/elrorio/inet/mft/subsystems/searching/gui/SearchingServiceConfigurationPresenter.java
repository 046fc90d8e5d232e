package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.management.StartFileIndexingTask;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Shows the search settings in their view and reads them back; has the server index its files anew. */
public class SearchingServiceConfigurationPresenter implements SearchingServiceConfigurationView.Listener {

    private final EventContext context;

    public SearchingServiceConfigurationPresenter(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void onInit(SearchingServiceConfigurationView view, SearchingServiceConfiguration configuration) {
        view.setIndexingPeriod(configuration.getIndexingPeriod());
        view.setUpdateFileIndexUponUpload(configuration.isUpdateFileIndexUponUpload());
        view.setUpdateFileIndexUponRename(configuration.isUpdateFileIndexUponRename());
        view.setUpdateAccountIndexUponUpdating(configuration.isUpdateAccountIndexUponUpdating());
        view.setUpdateGroupIndexUponUpdating(configuration.isUpdateGroupIndexUponUpdating());
    }

    public SearchingServiceConfiguration getConfiguration(SearchingServiceConfigurationView view) {
        return new SearchingServiceConfiguration(view.getIndexingPeriod(), view.isUpdateFileIndexUponUpload(),
            view.isUpdateFileIndexUponRename(), view.isUpdateAccountIndexUponUpdating(), view.isUpdateGroupIndexUponUpdating());
    }

    public void onStartIndexing(SearchingServiceConfigurationView view) {
        StartFileIndexingTask task = new StartFileIndexingTask(context);
        task.run();
        Throwable error = task.getError();
        if (error != null) {
            view.showErrorStartingIndexing(error instanceof Exception ? (Exception) error : new Exception(error));
        }
    }
}
