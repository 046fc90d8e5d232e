package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.inet.mft.management.client.ManagerView;
import com.elrorio.inet.mft.management.client.ThemeLocaleSettings;
import com.elrorio.inet.mft.management.client.ThemePreferences;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.ThemeInfo;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** The main window of the management client: the tree of the domains of the server and their pages. */
public final class ManagementWindow extends JFrame implements ClientWindow, StartApplicationRequest.Handler, ClientServices.Handler, LocaleProvider.Handler, StatusEvent.Handler, DisplaySettingsEvent.Handler {

    // counters the obfuscator left, read in dead-branch checks
    public static int counter;
    public static int mode;

    private final EventContext context;
    private final ThemePreferences preferences;
    private final ConfigurationTreePane treePane;
    private final JLabel statusBar = new JLabel(" ");
    private final Map<String, ManagerView> views = new LinkedHashMap<String, ManagerView>();

    public ManagementWindow(EventContext context, ThemePreferences preferences) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(preferences);
        this.preferences = preferences;
        treePane = new ConfigurationTreePane(context, this);
        getContentPane().add(treePane, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                new QuitAction(ManagementWindow.this.context).actionPerformed(null);
            }
        });
        setSize(900, 650);
        setLocationRelativeTo(null);
        context.bind(StartApplicationRequest.class, this);
        context.bind(ClientServices.class, this);
        context.bind(LocaleProvider.class, this);
        context.bind(StatusEvent.class, this);
        context.bind(DisplaySettingsEvent.class, this);
    }

    public EventContext getEventContext() {
        return context;
    }

    /** Shows the window with its menus in the theme the user chose, then connects to the server and lists its domains. */
    public void handle(StartApplicationRequest request) {
        setJMenuBar(new ManagementMenuBar(this));
        try {
            installTheme(preferences.load().getTheme());
        } catch (Exception e) {
            // no saved theme: the look and feel the client installed applies
        }
        setVisible(true);
        new RefreshDomainsAction(this).actionPerformed(null);
    }

    public void handle(ClientServices request) {
        request.setAppearance(preferences.getThemes(), new Locale[] {Locale.getDefault()});
    }

    /** Saves the theme and language the user chose and shows the window in the theme. */
    public void handle(DisplaySettingsEvent event) {
        ThemeLocaleSettings settings = event.getSettings();
        try {
            preferences.save(settings);
            installTheme(settings.getTheme());
        } catch (Exception e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private void installTheme(ThemeInfo theme) throws Exception {
        UIManager.setLookAndFeel(theme.getClassName());
        SwingUtilities.updateComponentTreeUI(this);
    }

    public void handle(LocaleProvider request) {
        try {
            request.setDisplaySettings(preferences.load());
        } catch (Exception e) {
            // no saved settings: the default language applies
        }
    }

    /** Shows the text of the page under the mouse (the panels' informers) in the status bar. */
    public void handle(StatusEvent event) {
        String message = event.getMessage();
        statusBar.setText(message == null || message.length() == 0 ? " " : message);
    }

    public void clearDomains() {
        for (ManagerView view : views.values()) {
            treePane.removeNodes(view);
            view.destroy();
        }
        views.clear();
    }

    public void addDomain(DomainDescriptor descriptor) throws Throwable {
        createManagerView(descriptor);
    }

    public ManagerView createManagerView(DomainDescriptor descriptor) throws Throwable {
        ManagerView view = new DomainPanels(context, descriptor, this);
        views.put(view.getName(), view);
        treePane.addNodes(view);
        return view;
    }

    public boolean containsDomain(String name) {
        return views.containsKey(name);
    }

    public Collection<ManagerView> getManagerViews() {
        return new ArrayList<ManagerView>(views.values());
    }

    /** Shows the settings page of a domain (the first page under its statistics), expanding its node where it is collapsed. */
    public void showDomain(String name) {
        ManagerView view = views.get(name);
        if (view == null) return;
        JTree tree = treePane.getTree();
        for (Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); nodes.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == view.getLogPanel()) {
                tree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
    }

    /** @return the name of the domain whose page is selected, or null */
    public String getSelectedDomain() {
        JComponent selected = treePane.getSelectedNode();
        for (ManagerView view : views.values()) {
            if (selected == view.getConnectionPanel()) return view.getName();
        }
        return null;
    }

    /** Takes the view of a domain out of the window. */
    public void removeDomain(String name) {
        ManagerView view = views.remove(name);
        if (view != null) {
            treePane.removeNodes(view);
            view.destroy();
        }
    }
}
