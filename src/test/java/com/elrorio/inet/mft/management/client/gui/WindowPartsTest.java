package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.CollectedRequest;
import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.StringPairRequestHandler;
import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneServicePanel;
import com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PFServicePanelFactory;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.management.DocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * Parts of the management window built as the program builds them, over a stand-in connection:
 * each runs to the message it sends, or to the hidden string where it stops.
 */
class WindowPartsTest {

    private final StandInConnection connection = new StandInConnection();
    private final DomainDescriptor domain = new DomainDescriptor("d1", "first");

    /** The resources page tries and deletes a resource of its domain; adding one stops where the editor of FTP resources reads its hidden mnemonic. */
    @Test
    void resourcesPageTriesAndDeletesResources() throws Exception {
        new DirectoryEvent(connection.context);
        domain.addServiceDescriptor(new ResourceServiceDescriptor(new ResourceDescriptor[] {new FtpResourceDescriptor("files",
            "127.0.0.1", 21, FtpResourceDescriptor.REGULAR, "bob", "secret", false, false, 2000L, "", "", null)}));
        ScheduleListPanel page = new ScheduleListPanel(connection.context, domain);
        JTable table = find(page, JTable.class);
        table.getSelectionModel().setSelectionInterval(0, 0);

        button(page, ConnectResourceAction.class).doClick();
        assertEquals("files", connection.sent(TestResourceMsg.class).get(0).getDescriptor().getName());
        button(page, DeleteResourceAction.class).doClick();
        DeleteResourceMsg deleted = connection.sent(DeleteResourceMsg.class).get(0);
        assertEquals(Arrays.asList("d1", "files"), Arrays.asList(deleted.getDomainName(), deleted.getResourceName()));
        assertEquals(0, table.getRowCount());
        assertTrue(stoppedIn(assertThrows(StringIndexOutOfBoundsException.class, button(page, AddResourceAction.class)::doClick),
            FtpDescriptorPanel.class));
    }

    /** The key store action loads the server's key store, then stops where its panel lays out under a hidden constraint: nothing is stored. */
    @Test
    void keystoreIsLoadedThenItsPanelStops() throws Exception {
        connection.answers.put(GetKeystoreMsg.class, request -> new KeystoreMsg(connection.session, request.getId(),
            new CertificateMap(), new PublicKeyMap(), new KeyPairMap(), new PgpKeystore()));
        new KeystoreAction(connection.context).actionPerformed(null);
        assertEquals(1, connection.sent(GetKeystoreMsg.class).size());
        assertTrue(stoppedIn(assertInstanceOf(IllegalArgumentException.class, connection.errors().get(0)), KeyStorePanel2.class));
        assertTrue(connection.sent(SetKeystoreMsg.class).isEmpty());
    }

    /** A new trigger asks for the domains' upload forms, then its wizard stops at the dialog's hidden mnemonic. */
    @Test
    void newTriggerOpensTheWizard() {
        TriggerListPanel page = new TriggerListPanel(connection.context, domain);
        assertTrue(stoppedIn(assertThrows(StringIndexOutOfBoundsException.class, button(page, UploadFormPropertiesAction.class)::doClick),
            TriggerWizard2.class));
        assertEquals(1, connection.sent(GetDomainsMsg.class).size());
    }

    /** The about box asks for the licence and the network interfaces, then stops at the dialog's hidden mnemonic. */
    @Test
    void aboutBoxAsksForTheLicence() throws Exception {
        new HelpMenuAction(connection.context).actionPerformed(null);
        assertFalse(connection.sent(GetManagerConfigurationMsg.class).isEmpty());
        Throwable stop = connection.errors().get(connection.errors().size() - 1);
        assertTrue(stop instanceof StringIndexOutOfBoundsException && stoppedIn(stop, StandardDialog.class) && stoppedIn(stop, ConfirmationDialog2.class));
    }

    /** The phone services answer the phone page's request; the first stops where it loads its hidden texts. */
    @Test
    void phoneServicesAreOffered() {
        new NoneServicePanelFactory(connection.context);
        new PFServicePanelFactory(connection.context);
        assertTrue(stoppedIn(assertThrows(IllegalArgumentException.class, new CollectedRequest(connection.context)::dispatch),
            NoneServicePanel.class));
    }

    /** Editing a group shows its files (after listing the domain's resources), and stops where that page lays out. */
    @Test
    void groupIsEditedWithItsFiles() throws Exception {
        GroupTableModel groups = new GroupTableModel(connection.context);
        groups.setGroups(new Group[] {new Group("g", new VirtualFileDescriptor[0])});
        JTable table = new JTable();
        table.setModel(new TableSorter(groups, table.getTableHeader()));
        table.getSelectionModel().setSelectionInterval(0, 0);
        new EditGroupAction(connection.context, "d1", table, groups).actionPerformed(null);
        assertEquals(1, connection.sent(GetDomainsMsg.class).size());
        assertTrue(stoppedIn(connection.errors().get(connection.errors().size() - 1), VirtualFilesGroupPanel.class));
    }

    /** The pages are told the services the server's licence offers, as the client caches them with the server's settings. */
    @Test
    void licensedServicesAreTold() {
        var session = connection.session;
        var answers = connection.answers;
        answers.put(GetManagerConfigurationMsg.class, m -> new ManagerConfigurationMsg(session, m.getId(), new ManagerConfiguration()));
        answers.put(GetWebConfigurationMsg.class, m -> new WebConfigurationMsg(session, m.getId(), new WebConfiguration(),
            new String[0], new TaggedProperties[0], new byte[0]));
        answers.put(GetDocumentViewerConfigurationMsg.class,
            m -> new DocumentViewerConfigurationMsg(session, m.getId(), new DocumentViewerConfiguration()));
        answers.put(GetDBDriversMsg.class, m -> new DBDriversMsg(session, m.getId(), new String[0]));
        answers.put(GetEmailServiceConfigurationMsg.class,
            m -> new EmailServiceConfigurationMsg(session, m.getId(), new EmailServiceConfiguration(), new Properties()));
        answers.put(GetLicenseMsg.class, m -> new LicenseMsg(session, m.getId(), new LicenseInfo(),
            new Class[] {FtpServiceDescriptor.class}, false, false, new NetworkInterfaceInfo[0]));
        answers.put(GetFailoverServiceConfigurationMsg.class,
            m -> new FailoverServiceConfigurationMsg(session, m.getId(), new FailoverServiceConfiguration()));
        answers.put(GetSecurityServiceConfigurationMsg.class,
            m -> new SecurityServiceConfigurationMsg(session, m.getId(), new SecurityServiceConfiguration()));
        answers.put(GetSearchingServiceConfigurationMsg.class,
            m -> new SearchingServiceConfigurationMsg(session, m.getId(), new SearchingServiceConfiguration()));
        new LicensePanelFactory(connection.context);

        assertEquals(List.of(FtpServiceDescriptor.class), List.of(new ClientServices(connection.context).fire().getClasses()));
    }

    /** A trigger's condition compares a number of the event with a number (not with its text), so the number operators can evaluate it. */
    @Test
    void conditionComparesANumberWithANumber() {
        ExpressionToolbar toolbar = new ExpressionToolbar(connection.context);
        toolbar.setProperties(Object.class, List.of(new ObjectProperty("size", long.class)));
        find(find(toolbar, FunctionSelectorPanel.class), JComboBox.class).setSelectedItem(new NumberGreaterOperator());
        find(toolbar, IntegerSpinner.class).setLongValue(10);
        ExpressionContext event = new ExpressionContext();
        event.setVariable("size", 11L);
        assertEquals(Boolean.TRUE, toolbar.getExpression().evaluate(event));
        event.setVariable("size", 10L);
        assertEquals(Boolean.FALSE, toolbar.getExpression().evaluate(event));
    }

    /** A trigger is run by hand: the trigger page's dialog asks which one, then has it run on the server in the background (MessagePostTask). */
    @Test
    void triggerIsRunByHand() throws Exception {
        List<String> run = new CopyOnWriteArrayList<>();
        connection.context.attach((StringPairRequestHandler) (request, context) -> run.add(request.getFirst() + "/" + request.getSecond()),
            StringPairRequest.class);
        Trigger trigger = new Trigger("t1", "", null, null, new ActionContext[0], false, true);
        EventServiceDialog dialog = new EventServiceDialog(connection.context, new TriggerListPanel(connection.context, domain),
            new EventServiceDescriptor(new Trigger[] {trigger}));
        SwingUtilities.invokeAndWait(dialog::open);
        assertEquals(List.of("d1/t1"), run);
    }

    private static boolean stoppedIn(Throwable error, Class<?> type) {
        return Arrays.stream(error.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(type.getName()));
    }

    private static AbstractButton button(Container root, Class<?> action) {
        return find(root, AbstractButton.class, button -> action.isInstance(button.getAction()));
    }

    private static <T> T find(Container root, Class<T> type) {
        return find(root, type, component -> true);
    }

    private static <T> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) return type.cast(component);
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
