package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.inet.mft.management.client.ManagerView;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

final class NewDomainAction extends ContextAction {

    private static final String actionName = descramble(toCharBuffer(""));
    private static final String actionDescription = descramble(toCharBuffer(""));
    private static final String notificationTitle = descramble(toCharBuffer(""));
    private static final String duplicateMessage = descramble(toCharBuffer(""));
    private static final String permissionMessage = descramble(toCharBuffer(""));
    private static final String notAllowedMessage = descramble(toCharBuffer(""));
    private static final String extraMessage = descramble(toCharBuffer(""));

    // Optional services added to every new domain when the license includes them
    private static final ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[]{
        new StatisticsServiceDescriptor(),
        new ReportServiceDescriptor(),
        new ResourceServiceDescriptor(),
        new EventServiceDescriptor(),
        new AccountAuthenticationServiceDescriptor(),
        new IPAccessServiceDescriptor(),
        new DirectoryMonitorServiceDescriptor(),
        new PasswordServiceDescriptor(),
        new AccountTemplateServiceDescriptor()};
    private static final String[] messages = new String[]{
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
    };

    private final ClientWindow controller;
    private boolean running;

    public NewDomainAction(EventContext context, ClientWindow controller) {
        super(context, actionName, actionDescription);
        setAccelerator(KeyEvent.VK_N, KeyEvent.CTRL_MASK);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public synchronized void actionPerformed(ActionEvent event) {
        if (running) return;
        running = true;

        try {
            ClientConfigurationCache ccc = ClientConfigurationCache.getInstance(context);
            ServiceWizard wizard = new ServiceWizard(context);
            List classes = Arrays.asList(ccc.getServiceClasses());

            while (!runDialog(wizard)) {
                try {
                    DomainDescriptor descriptor = createDomain(wizard, classes, ccc.getLicenseInfo().getName());
                    new DomainStartPanel(context, descriptor).startAndAssert();

                    DomainDescriptor domainDescriptor = findDomainDescriptor(descriptor.getName());
                    ManagerView managerView = controller.createManagerView(domainDescriptor);
                    new StartDomainAction(context, managerView.getName()).actionPerformed(null);

                    return;
                } catch (Throwable e) {
                    new ErrorEvent(context, e, true).fire();
                }
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        } finally {
            running = false;
        }
    }

    private DomainDescriptor findDomainDescriptor(String name) throws Throwable {
        final int mode = ManagementWindow.mode;
        DomainDescriptor[] domainDescriptors = new DomainListTask(context).load().getDomains();
        int i = 0;
        while (i < domainDescriptors.length) {
            if (name.equals(domainDescriptors[i].getName())) {
                return domainDescriptors[i];
            }
            ++i;
            if (mode != 0) break;
        }

        throw new Exception(messages[1] + name + messages[2]);
    }

    private boolean runDialog(ServiceWizard wizard) {

        wizard.setVisible(true);
        wizard.dispose();

        return wizard.isCanceled();
    }

    private DomainDescriptor createDomain(ServiceWizard wizard, List classes, String licenseInfo) throws Throwable {

        DomainDescriptor descriptor = wizard.getDomainDescriptor();
        if (controller.containsDomain(descriptor.getName())) {
            showDuplicateError(descriptor.getName());
            throw new Exception();
        }

        descriptor.addServiceDescriptor(wizard.getTransportDescriptor());
        descriptor.addServiceDescriptor(wizard.getDatastoreDescriptor());
        descriptor.addServiceDescriptor(wizard.getLogDescriptor());

        if (checkServices(descriptor.getServiceDescriptors(), classes, licenseInfo)) {
            addAvailableServices(descriptor, classes);
            applyConfigurations(descriptor);
        } else {
            throw new Exception();
        }

        return descriptor;
    }

    private void showDuplicateError(String configurationName) {
        new Notification(context, notificationTitle, duplicateMessage).show(configurationName);
    }

    private boolean checkServices(ServiceDescriptor[] serviceDescriptors, List availableClasses, String licenseInfo) {

        final int mode = ManagementWindow.mode;
        int i = 0;
        while (i < serviceDescriptors.length) {
            ServiceDescriptor descriptor = serviceDescriptors[i];

            try {
                new PermissionCheckEvent(context, descriptor, null).execute();
                if (!availableClasses.contains(descriptor.getClass())) {
                    new Notification(context, notificationTitle, notAllowedMessage).show(new Object[]{descriptor.toString(), licenseInfo});
                    return false;
                }
            } catch (PermissionException e) {
                new Notification(context, notificationTitle, permissionMessage).show(descriptor);
                return false;
            }
            ++i;
            if (mode != 0) break;
        }

        return true;
    }

    private void addAvailableServices(DomainDescriptor descriptor, List availableClasses) {

        final int mode = ManagementWindow.mode;
        int i = 0;

        while (i < serviceDescriptors.length) {
            ServiceDescriptor serviceDescriptor = serviceDescriptors[i];
            if (availableClasses.contains(serviceDescriptor.getClass())) {
                descriptor.addServiceDescriptor(serviceDescriptor);
            }

            ++i;
            if (mode != 0) break;
        }
    }

    private void applyConfigurations(DomainDescriptor descriptor) throws Throwable {
        Configuration[] configurations = new ConfigurationLoadTask(context).load().getConfigurations();
        SftpConfiguration sftpConfiguration = (SftpConfiguration) Algorithms.find(configurations, new Instance(SftpConfiguration.class));
        if (sftpConfiguration != null) sftpConfiguration.setSoftwareVersion(messages[0]);

        descriptor.setConfigurations(configurations);
    }

    // Reverses the XOR scrambling of the string constants
    private static char[] toCharBuffer(String value) {
        char[] output = value.toCharArray();
        if (output.length == 1) output[0] ^= '*';
        return output;
    }

    private static String descramble(char[] word) {

        int i = 0;
        char[] output = word;

        for (int n = word.length; n > i; ++i) {
            char[] chars = output;
            int keyIndex = i % 5;
            int n2 = i;
            char c = chars[n2];
            Object value;
            switch (keyIndex) {
            case 0: {
                value = '\u0006';
                break;
            }
            case 1: {
                value = '\u001f';
                break;
            }
            case 2: {
                value = '5';
                break;
            }
            case 3: {
                value = 'G';
                break;
            }
            default: {
                value = '*';
                break;
            }
            }

            chars[n2] = (char) (c ^ (int) (char) value);
        }

        return new String(output).intern();
    }
}
