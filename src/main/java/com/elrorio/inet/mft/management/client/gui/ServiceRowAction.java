/*
 * Adds a service descriptor to the service table through a dialog. Each pass shows the dialog,
 * returns on cancel and runs a PermissionCheckEvent for the entered descriptor. If that check
 * passes, the descriptor is added to the model and the loop ends. A PermissionException instead
 * shows an error whose text depends on the descriptor type. After a failure the dialog reopens
 * only while Settings.active is false. Message texts and labels are decoded by XORing each char
 * with a mask chosen by position modulo 5.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ServiceRowAction extends ContextAction {

    /**
     * These five texts are resource keys or patterns handed to StringResource, not shown to the
     * user directly.
     */
    private static final String webDavMessage = descramble(toCharBuffer(""));
    private static final String hostMessage = descramble(toCharBuffer(""));
    private static final String genericMessage = descramble(toCharBuffer(""));
    private static final String errorTitle = descramble(toCharBuffer(""));
    private static final String httpMessage = descramble(toCharBuffer(""));

    private final JTable table;
    private static final String[] labels = {descramble(toCharBuffer("")), descramble(toCharBuffer(""))};

    public ServiceRowAction(EventContext context, JTable table) {
        super(context, labels[0], labels[1]);

        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        ServiceTableModel model = ((ServiceTableModel)table.getModel());

        // One dialog instance serves every retry within a single invocation.
        ServiceDialog dialog = new ServiceDialog(context);
        do {
            if (showDialog(dialog))
                return;
            ServiceDescriptor descriptor = dialog.getServiceDescriptor2();
            try {
                // model.addDescriptor is reached only when execute returns normally, so a
                // descriptor that fails the check is never added.
                PermissionCheckEvent note = new PermissionCheckEvent(context, descriptor, table);
                note.execute();
                model.addDescriptor(descriptor);
                break;
            } catch (PermissionException e) {
                // Only PermissionException is caught; any other exception from execute leaves the
                // action.
                new Notification(context, errorTitle, describeService(descriptor)).show();
            }
        } while (!Settings.active);
    }

    private boolean showDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    /**
     * Picks a message by runtime type: FTP and SFTP descriptors get the host message formatted
     * with a host-and-port string, HTTP and WebDAV get their own fixed messages, and any other
     * type gets the generic one.
     */
    private String describeService(ServiceDescriptor descriptor) {
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor _descriptor = (FtpServiceDescriptor)descriptor;
            // Host and port are joined into a single string, which becomes the only format
            // argument.
            String hostPort = _descriptor.getHost() + "" + _descriptor.getPort();
            return new StringResource(context, hostMessage, new Object[]{hostPort}).toString();
        } else if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor _descriptor = (SftpServiceDescriptor)descriptor;
            String hostPort = _descriptor.getHost() + "" + _descriptor.getPort();
            return new StringResource(context, hostMessage, new Object[]{hostPort}).toString();
        } else if (descriptor instanceof HttpServiceDescriptor) {
            return new StringResource(context, httpMessage).toString();
        } else if (descriptor instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        } else {
            return new StringResource(context, genericMessage).toString();
        }
    }

    /**
     * A one-char input alone is XORed with 0x24, the mask descramble applies where i % 5 is 4.
     */
    private static char [] toCharBuffer(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String descramble(char [] chars) {
        char [] nchar = chars;
        // Position 1 uses 0x0a and position 8 uses 0x4c (8 % 5 = 3).
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x70;
                    break;
                case 1:
                    mask = 0x0a;
                    break;
                case 2:
                    mask = 0x08;
                    break;
                case 3:
                    mask = 0x4c;
                    break;
                default:
                    mask = 0x24;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
