/*
 * Menu action that edits the manager's binding settings through a dialog built on the shared
 * client configuration cache and manager state. When the dialog is confirmed, it applies the
 * client configuration and commits the manager state. If the committed configuration has a
 * different binding from the one read just before, it runs a domain refresh through the owner
 * window. A failure while applying or committing is reported as an ErrorEvent and the dialog is
 * shown again, so the user can correct the input or cancel. Any other failure is reported the same
 * way and ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.email.BindingDialogPresenter;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class EditBindingAction extends ContextAction {

    private static final String name = descramble(toCharBuffer(""));
    private static final String description = descramble(toCharBuffer("")) ;
    private static final String dialogTitle =descramble(toCharBuffer("")) ;

    private final ManagementWindow owner;

    public EditBindingAction(ManagementWindow owner) {
        super(owner.getEventContext(), name, description);
        // Registers a keyboard shortcut on the S key with a fixed modifier mask, before the owner
        // is checked.
        setAccelerator(KeyEvent.VK_S, 10);
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ClientConfigurationCache clientConfigurationCache = ClientConfigurationCache.getInstance(context);
            ManagerState managerState = ManagerState.getInstance(context);
            BindingDialogPresenter bindingDialogPresenter = new BindingDialogPresenter(context, clientConfigurationCache, managerState);
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), bindingDialogPresenter, context);
            dialog.setPacked(false);
            // Packing is turned off so that this fixed size is kept instead of the preferred size.
            dialog.setSize(720, 585);

            // The loop continues only while the dialog closes without being canceled. A successful
            // commit breaks out, and a cancel ends the loop.
            while (!showDialog(dialog)) {
                // Read before commit so the old binding can be compared with the new one
                // afterwards.
                ManagerConfiguration oldConfiguration = managerState.getConfiguration();
                try {
                    // The presenter's objects replace the locals, so the apply, commit and
                    // comparison all act on what the dialog edited.
                    clientConfigurationCache = bindingDialogPresenter.getClientConfiguration();
                    managerState = bindingDialogPresenter.getManagerState();
                    clientConfigurationCache.applyConfiguration();
                    managerState.commit();
                    restartIfBindingChanged(oldConfiguration, managerState.getConfiguration());
                    break;
                } catch (Throwable e) {
                    new ErrorEvent(context, e, true).fire();
                }
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * setVisible blocks on a modal dialog until it is closed. The dialog is then disposed, and its
     * cancel state is still read afterwards.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void restartIfBindingChanged(ManagerConfiguration oldConfiguration, ManagerConfiguration newConfiguration) {
        if (!oldConfiguration.isSameBinding(newConfiguration)) {
            // A null event is passed because the refresh is triggered from code, not by a user
            // action.
            new RefreshDomainsAction(owner).actionPerformed(null);
        }
    }


    /**
     * A one-character input has its char XORed with 0x73. Any other length is returned unchanged.
     */
    private static char[] toCharBuffer(String str){
        char[] result=str.toCharArray();
        if (result.length==1){
            result[0]^=0x73;
        }
        return result;
    }


    /**
     * Each char is XORed in place with a key picked by its index mod 5; index 3 uses 113. The
     * result is interned.
     */
    private static String descramble(char[] buffer){
        for (int i=0,length=buffer.length;length>i;i++){
            buffer[i]^=(char) switch (i%5){
                    case 0 -> 100;
                    case 1 -> 39;
                    case 2 -> 19;
                    case 3 -> 113;
                    default->  115;
                };
        }
        return new String(buffer).intern();
    }
}
