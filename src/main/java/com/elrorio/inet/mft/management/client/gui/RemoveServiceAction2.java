/*
 * Removes the service selected in a table after the user confirms. The confirmation text depends
 * on the descriptor type: FTP and SFTP share one message filled with host and port, HTTP and
 * WebDAV each have a fixed message, and any other type gets a fallback. Nothing happens when no
 * row is selected or the user declines.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction2 extends ContextAction {
    private static final String deleteName = descramble(toCharBuffer(""));
    private static final String deleteDescription = descramble(toCharBuffer("")); 
    private static final String confirmTitle = descramble(toCharBuffer(""));
    private static final String ftpSftpMessage = descramble(toCharBuffer(""));
    private static final String httpMessage = descramble(toCharBuffer(""));
    private static final String webDavMessage = descramble(toCharBuffer(""));
    private static final String fallbackMessage = descramble(toCharBuffer(""));
    private static final String spareKey = descramble(toCharBuffer(""));

    private static final String actionKey = descramble(toCharBuffer(""));
	private JTable table;

	public RemoveServiceAction2(EventContext context, JTable table) {
		super(context, deleteName, deleteDescription);
		Assert.notNull(table);
		this.table = table;
	}

	public void actionPerformed(ActionEvent event) {
		int row = table.getSelectedRow();
		if (row == -1) {
			return;
		}
		// The table's model must be a ServiceTableModel. The view row is passed to the model
		// without conversion, so it picks the right descriptor only while view order and model
		// order match.
		ServiceTableModel model = (ServiceTableModel) table.getModel();
		if (confirmRemoval(model.getDescriptor(row))) {
			model.removeDescriptor(row);
		}

	}

	private boolean confirmRemoval(ServiceDescriptor descriptor) {
		// The descriptor is removed only when show returns true.
		return new Confirmation(context, confirmTitle, buildConfirmMessage(descriptor)) .show();
	}


	private String buildConfirmMessage(ServiceDescriptor descriptor) {
		// The type checks run in order, and the first match decides the message.
		if (descriptor instanceof FtpServiceDescriptor) {
			FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor) descriptor;
			// Host and port are concatenated into one string that fills the message's single
			// argument.
			String args = ftpDescriptor.getHost() + "" + ftpDescriptor.getPort();
			return new StringResource(context, ftpSftpMessage, new Object[] {args}).toString();
		} else if (descriptor instanceof SftpServiceDescriptor) {
			SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor) descriptor;
			String args = sftpDescriptor.getHost() + "" + sftpDescriptor.getPort();
			return new StringResource(context, ftpSftpMessage, new Object[] {args}).toString();
		} else if (descriptor instanceof HttpServiceDescriptor) {
			// The HTTP and WebDAV messages take no arguments.
			return new StringResource(context, httpMessage).toString();
		} else if (descriptor instanceof WebDavServiceDescriptor) {
			return new StringResource(context, webDavMessage).toString();
		} else {
			return new StringResource(context, fallbackMessage).toString();
		}
	}

    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 110);
        return c;
    }

    private static String descramble(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 44 :
                    i % 5 == 1 ? 81 :
                    i % 5 == 2 ? 44 :
                    i % 5 == 3 ? 122 :
                    110));
        }
        return new String(da).intern();
    }
}
