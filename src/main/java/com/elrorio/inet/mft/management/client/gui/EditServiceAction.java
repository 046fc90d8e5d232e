/*
 * Edits the service descriptor in the selected table row through a ServiceDialog. The dialog is
 * shown repeatedly until it is canceled or returns a descriptor that is either equal to the
 * original or not already in the ServiceTableModel. A descriptor that clashes with another row is
 * passed to a warning notice, and the dialog reopens.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditServiceAction extends ContextAction {
    private static final String warningTitleKey;
    private static final String warningMessageKey;
    private static final String nameKey;
    private static final String descriptionKey;

    /**
     * The table's model must be a ServiceTableModel, because actionPerformed casts it.
     */
    private final JTable table;

    public EditServiceAction(
            EventContext context, 
            JTable table) {
        super(context, nameKey, descriptionKey);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // With no selected row there is nothing to edit.
        if (selectedRow == -1) return;
        
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptor sd = model.getDescriptor(selectedRow);
        ServiceDialog dialog = new ServiceDialog(context, sd);
        while (true) {
            // showDialog returns true when the dialog was canceled
            if (showDialog(dialog))
                return;

            ServiceDescriptor sd2 = dialog.getServiceDescriptor2();
            // An unchanged descriptor is accepted even though the model contains it; otherwise any
            // descriptor the model already holds is rejected as a duplicate and the loop repeats.
            if (sd.equals(sd2) || !model.contains(sd2)) {
                model.setDescriptor(selectedRow, sd2);
                return;
            }
            showWarning(sd2);
        }
    }

    /**
     * Shows, disposes, then returns the canceled flag, which the loop uses to exit.
     */
    private boolean showDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
    
    private void showWarning(ServiceDescriptor descriptor){ 
        // The conflicting descriptor itself is the message argument.
        new Notification(context, warningTitleKey, warningMessageKey).show(descriptor);
    }
    
    
    static {
		warningTitleKey = xorDecode(toXorChars(""));
		warningMessageKey = xorDecode(toXorChars(""));
		nameKey = xorDecode(toXorChars(""));
		descriptionKey = xorDecode(toXorChars(""));
	}
    
    /**
     * Only a one-character string gets an extra XOR here.
     */
    private static char[] toXorChars(final String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x30;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with a mask picked by index mod 5, then interns the result.
	 */
	private static String xorDecode(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 0xB;
					break;
				case 1:
					mask = 0x74;
					break;
				case 2:
					mask = 0x6F;
					break;
				case 3:
					mask = 0x59;
					break;
				default:
					mask = 0x30;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
