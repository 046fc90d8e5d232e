package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.ClientConfigurationCache;
import com.elrorio.inet.mft.management.client.gui.KeystoreSettings;
import com.elrorio.inet.mft.management.client.gui.LocaleProvider;
import com.elrorio.inet.mft.management.client.gui.ManagerState;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.subsystems.searching.gui.SearchingServiceConfigurationPanel;
import com.elrorio.inet.mft.subsystems.searching.gui.SearchingServiceConfigurationPresenter;
import com.elrorio.inet.mft.subsystems.searching.gui.SearchingServiceConfigurationView;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;

/** The server settings dialog: its pages (the client, security, e-mail, failover, web and document viewer, groups) as a tree. */
public final class BindingDialogPresenter extends TreeNavigationPane {

    // flag the obfuscator left, read in dead-branch checks
    public static boolean debug;

    private final ClientConfigurationCache configuration;
    private final ManagerState managerState;
    private final ManagerNode managerNode;
    private final SecurityNode securityNode;
    private final EmailNode emailNode;
    private final FailoverNode failoverNode;
    private final DocumentViewerNode documentViewerNode;
    private final StringListNode groupsNode;
    private final SearchingServiceConfigurationView searchingView;

    public BindingDialogPresenter(EventContext context, ClientConfigurationCache configuration, ManagerState managerState) throws Throwable {
        super(new GeneralNode(context));
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(managerState);
        this.managerState = managerState;
        managerNode = new ManagerNode(context, new LocaleProvider(context).getClientSettings().getDisplaySettings());
        securityNode = new SecurityNode(context, configuration.getManagerConfiguration(), configuration.getSecurityConfiguration());
        emailNode = new EmailNode(context, configuration.getEmailConfiguration(), configuration.getProperties());
        failoverNode = new FailoverNode(context, configuration.getFailoverConfiguration());
        String[] keyAliases = KeystoreSettings.load(context).getKeyPairMap().getAliases();
        documentViewerNode = new DocumentViewerNode(context, keyAliases, configuration.getServiceNames(), configuration.getWebConfiguration(),
            configuration.getDocumentViewerConfiguration(), configuration.getTaggedProperties(), configuration.getCertificateData());
        groupsNode = new StringListNode(context, configuration.getGroupNames());
        addNode(getRoot(), managerNode);
        addNode(getRoot(), securityNode);
        addNode(getRoot(), emailNode);
        addNode(getRoot(), failoverNode);
        addNode(getRoot(), documentViewerNode);
        addNode(getRoot(), groupsNode);
        searchingView = new SearchingServiceConfigurationPanel(new SearchingServiceConfigurationPresenter(context), configuration.getSearchingConfiguration());
        addNode(getRoot(), searchingView.asJComponent());
    }

    /** @return the server settings, as the pages of the dialog show them */
    public ClientConfigurationCache getClientConfiguration() {
        configuration.setManagerConfiguration(securityNode.getManagerConfiguration());
        configuration.setSecurityConfiguration(securityNode.getSecurityConfiguration());
        configuration.setEmailConfiguration(emailNode.getConfiguration());
        configuration.setProperties(emailNode.getProperties());
        configuration.setFailoverConfiguration(failoverNode.getConfiguration());
        configuration.setWebConfiguration(documentViewerNode.getWebConfiguration());
        configuration.setTaggedProperties(documentViewerNode.getTaggedProperties());
        configuration.setDocumentViewerConfiguration(documentViewerNode.getDocumentViewerConfiguration());
        configuration.setGroupNames(groupsNode.getValues());
        configuration.setSearchingConfiguration(searchingView.getConfiguration());
        return configuration;
    }

    /**
     * @return the client's settings: it connects to the server's management address (where the server binds one)
     * and port with its password, in the theme and language chosen
     */
    public ManagerState getManagerState() {
        ManagerConfiguration server = securityNode.getManagerConfiguration();
        ManagerConfiguration client = new ManagerConfiguration(managerState.getConfiguration());
        if (StringTools.isValidString(server.getHost())) client.setHost(server.getHost());
        client.setPort(server.getPort());
        client.setPassword(server.getPassword());
        managerState.setConfiguration(client);
        managerState.setDisplaySettings(managerNode.getClient());
        return managerState;
    }
}
