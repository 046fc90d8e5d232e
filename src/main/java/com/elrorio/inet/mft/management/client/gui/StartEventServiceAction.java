/*
 * Action that opens the event service dialog for a trigger list panel's current triggers, once the
 * client configuration shows that the event service class is available. If the class is missing, a
 * notification shows the license name and nothing else happens. After the dialog returns, the
 * panel's triggers are refreshed. Any exception is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class StartEventServiceAction extends ContextAction {

    private final TriggerListPanel service;
    /**
     * Index 0 is the action's name and index 1 its description; indices 3 and 2, in that order,
     * are passed to the notification.
     */
    private static final String[] labels = {descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer(""))};

    public StartEventServiceAction(EventContext context, TriggerListPanel service) {
        super(context, labels[0], labels[1]);
        Assert.notNull(service);
        this.service = service;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (!checkEventServiceAvailable()) {
                return;
            }
            Trigger[] triggers = service.getTriggers();
            // The panel is refreshed after open returns, so changes made in the dialog are shown.
            new EventServiceDialog(context, service.getParentComponent(), new EventServiceDescriptor(triggers)).open();
            service.refreshTriggers();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * The license name is shown only when the event service class is absent from the cached
     * configuration.
     */
    private boolean checkEventServiceAvailable() throws Throwable {
        ClientConfigurationCache clientConfigurationCache = ClientConfigurationCache.getInstance(context);
        if (!clientConfigurationCache.hasServiceClass(EventServiceDescriptor.class)) {
            showMessage(clientConfigurationCache.getLicenseInfo().getName());
            return false;
        }
        return true;
    }

    private void showMessage(String info) {
        Notification notification = new Notification(context, labels[3], labels[2], 0);
        notification.show(info);
    }


    /**
     * A one-character input is XORed with 2. Other lengths are returned unchanged.
     */
    private static char[] toCharBuffer(String str){
        char[] result=str.toCharArray();
        if (result.length==1){
            result[0]^=2;
        }
        return result;
    }


    /**
     * In-place XOR with a key chosen by index mod 5, e.g. index 5 gives 0 and so key 69. The
     * result is interned.
     */
    private static String descramble(char[] buffer){
        for (int i=0,length=buffer.length;length>i;i++){
            buffer[i]^=(char) switch (i%5){
                    case 0 -> 69;
                    case 1 -> 58;
                    case 2 -> 91;
                    case 3 -> 123;
                    default->  2;
                };
        }
        return new String(buffer).intern();
    }
}
