package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elrorio.inet.mft.management.client.ThemeLocaleSettings;
import com.elrorio.inet.mft.management.client.ThemePreferences;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's jobs, with the window and its parts made as the client makes them (AppInitHandler makes the
 * window, its File menu the actions, the pages their tasks) and a stand-in manager client that keeps what
 * they send. The window's menus (their mnemonics) and the pages (their layouts' constraints) are made from
 * hidden strings, so each job starts at the first part that is not.
 */
class ManagementWindowTest {

    private final CommonEventContext application = new CommonEventContext();
    private final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
    private final ThemeInfo nimbus = new ThemeInfo("Nimbus", NimbusLookAndFeel.class.getName());
    @TempDir
    File directory;
    private StandInServer server;
    private ManagementWindow window;

    @BeforeEach
    void makeWindow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        application.bind(ErrorEvent.class, (ErrorEvent.Handler) event -> errors.add(event.getError()));
        server = new StandInServer(application);
        window = new ManagementWindow(application,
                new ThemePreferences(new File(directory, "theme.properties").getPath(), new ThemeInfo[] {nimbus}));
    }

    @AfterEach
    void dispose() {
        if (window != null) window.dispose();
    }

    /** A domain's sign-in page applies the chosen service (RemoveServiceAction runs ServiceStartTask2): it sets it. */
    @Test
    void applyingASignInServiceSetsItForTheDomain() throws Throwable {
        AccountAuthenticationServiceDescriptor service = new AccountAuthenticationServiceDescriptor();

        new ServiceStartTask2(application, "d1", service).runAndCheck();

        assertEquals(List.of(SetAuthenticationServiceMsg.class), sentClasses());
        SetAuthenticationServiceMsg sent = (SetAuthenticationServiceMsg) server.sent.get(0);
        assertEquals("d1", sent.getDomainName());
        assertSame(service, sent.getDescriptor());
    }

    /** File menu, Ctrl+O (after "start all domains"): stops every domain, then refreshes the domains' statistics. */
    @Test
    void fileMenuStopsAllDomains() {
        new RefreshAction2(window.getEventContext(), window).actionPerformed(null);

        assertEquals(List.of(StopDomainsMsg.class), sentClasses());
        assertEquals(List.of(), errors);
    }

    /**
     * The settings dialog's result (EditBindingAction commits the client's state the dialog edited): the client
     * connects with the new settings, and the window keeps the theme chosen and shows itself in it.
     */
    @Test
    void settingsGiveTheClientItsConnectionAndTheWindowItsTheme() throws Exception {
        ManagerState state = ManagerState.getInstance(application);
        ManagerConfiguration moved = new ManagerConfiguration(state.getConfiguration());
        moved.setPort(10999);
        state.setConfiguration(moved);
        state.setDisplaySettings(new ThemeLocaleSettings(nimbus, Locale.GERMAN));

        state.commit();

        assertEquals(10999, server.configuration.getPort());
        assertEquals(NimbusLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        assertTrue(new File(directory, "theme.properties").isFile());
        assertEquals(List.of(), errors);
    }

    /** The about box (ConfirmationDialog2 makes its panel before its hidden OK mnemonic stops it) lays out every label it fills. */
    @Test
    void aboutBoxShowsItsHint() {
        SummaryTablesPanel about = new SummaryTablesPanel(window.getEventContext());

        assertEquals(6, Arrays.stream(about.getComponents()).filter(JLabel.class::isInstance).count());
    }

    private List<Class<? extends ManagerMsg>> sentClasses() {
        return server.sent.stream().map(ManagerMsg::getClass).collect(Collectors.toList());
    }
}
