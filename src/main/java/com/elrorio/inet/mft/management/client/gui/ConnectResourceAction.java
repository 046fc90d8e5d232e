/*
 * Starts the resource that is selected in a table. The selected view row is mapped through the
 * TableSorter to a row in the ResourceTableModel, and that row's descriptor is looked up. An FTP
 * or SFTP descriptor flagged as using credentials first gets a username and password from a
 * dialog, and cancelling that dialog aborts the start. The start itself runs a ResourceStartTask.
 * Success shows a notification; any Throwable is wrapped in an ErrorEvent and fired on the
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ConnectResourceAction extends ContextAction
{
	private final JTable table;
	private final ResourceTableModel resourceList;

	/**
	 * Filled by the static block at class load, so it is ready before any constructor runs.
	 * Entries 3 and 2 go to the superclass, and entries 1 and 0 go to the success notification.
	 */
	private static final String labels[];

	public ConnectResourceAction(EventContext context, JTable jtable, ResourceTableModel resourcetablemodel)
	{
		super(context, labels[3], labels[2]);
		Assert.notNull(jtable);
		table = jtable;
		Assert.notNull(resourcetablemodel);
		resourceList = resourcetablemodel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		// getSelectedRow returns -1 when no row is selected, and the action then does nothing.
		int i = table.getSelectedRow();
		if (i == -1)
		{
			return;
		}

		// The table's model must be a TableSorter, or this cast throws ClassCastException.
		// modelIndex turns the view row into a resourceList row. For example, if sorting shows
		// model row 4 at view row 0, selecting row 0 gives 4.
		TableSorter tablesorter = (TableSorter)table.getModel();
		i = tablesorter.modelIndex(i);

		ResourceDescriptor resourcedescriptor = resourceList.getDescriptor(i);
		if (resourcedescriptor instanceof FtpResourceDescriptor)
		{
			FtpResourceDescriptor ftpresourcedescriptor = (FtpResourceDescriptor)resourcedescriptor;
			// The prompt happens only when getUsingCredentials is true. A cancelled prompt returns
			// before any task is created.
			if ((ftpresourcedescriptor.getUsingCredentials()) && (!promptCredentials(ftpresourcedescriptor)))
			{
				return;
			}
		}
		else if ((resourcedescriptor instanceof SftpResourceDescriptor) && ((SftpResourceDescriptor)resourcedescriptor).getUsingCredentials()
				&& (!promptCredentials((SftpResourceDescriptor)resourcedescriptor)))
		{
			// Reached only for an SFTP descriptor that uses credentials and whose prompt was
			// cancelled.
			return;
		}

		// Everything from building the task onward is caught as Throwable, including unchecked
		// errors. The failure is reported through the event context instead of leaving the action
		// handler.
		try
		{
			ResourceStartTask resourcestarttask = new ResourceStartTask(context, resourcedescriptor);
			resourcestarttask.runAndCheck();
			Notification notification = new Notification(context, labels[1], labels[0], 1);
			notification.show();
		}
		catch (Throwable throwable)
		{
			ErrorEvent errorevent = new ErrorEvent(context, throwable, true);
			errorevent.fire();
		}
	}

	/**
	 * Returns false on cancel and leaves the descriptor untouched. Otherwise it writes the entered
	 * username and password into the same descriptor object that is then given to
	 * ResourceStartTask.
	 */
	private boolean promptCredentials(FtpResourceDescriptor ftpresourcedescriptor)
	{
		WebDavCredentialsDialog webdavcredentialsdialog = new WebDavCredentialsDialog(context);
		if (showCredentialsDialog(webdavcredentialsdialog))
		{
			return false;
		}
		ftpresourcedescriptor.setUsername(webdavcredentialsdialog.getUsername());
		ftpresourcedescriptor.setPassword(webdavcredentialsdialog.getPassword());
		return true;
	}

	/**
	 * Same as the FTP overload, but sets the credentials on an SftpResourceDescriptor.
	 */
	private boolean promptCredentials(SftpResourceDescriptor sftpresourcedescriptor)
	{
		WebDavCredentialsDialog webdavcredentialsdialog = new WebDavCredentialsDialog(context);
		if (showCredentialsDialog(webdavcredentialsdialog))
		{
			return false;
		}
		sftpresourcedescriptor.setUsername(webdavcredentialsdialog.getUsername());
		sftpresourcedescriptor.setPassword(webdavcredentialsdialog.getPassword());
		return true;
	}

	/**
	 * Shows the dialog, disposes it, and only then reads its cancel state. Returns true when the
	 * user cancelled, which both callers treat as an abort.
	 */
	private boolean showCredentialsDialog(WebDavCredentialsDialog webdavcredentialsdialog)
	{
		webdavcredentialsdialog.setVisible(true);
		webdavcredentialsdialog.dispose();
		return webdavcredentialsdialog.isCanceled();
	}


	/**
	 * A one-character input has its only character XORed with 0x23 here. descramble then XORs it
	 * again with the index-0 key 0x65. Longer inputs pass through unchanged.
	 */
	private static char[] toCharBuffer(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x23;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String descramble(char[] chars) {
		// Each character is XORed in place with a key chosen by its index mod 5, from 0x65, 0x42,
		// 0x1a, 0x06 and 0x23. For example, index 7 uses 0x1a. The result is interned, so equal
		// keys share one String instance.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x65;
					break;
				}
				case 1: {
					ch ^= 0x42;
					break;
				}
				case 2: {
					ch ^= 0x1a;
					break;
				}
				case 3: {
					ch ^= 0x06;
					break;
				}
				default: {
					ch ^= 0x23;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}

	static {
		// The order of these four entries fixes which index the constructor and the notification
		// read.
		labels = new String[] {
				descramble(toCharBuffer("")),
				descramble(toCharBuffer("")),
				descramble(toCharBuffer("")),
				descramble(toCharBuffer(""))
		};
	}
}
