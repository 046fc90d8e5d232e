/*
 * Builds a domain tab holding two sub-tabs: a general domain authentication panel and a phone
 * authentication panel. The phone panel is built from the domain's first PFServiceDescriptor, or
 * null when there is none, together with the lookup results of a CollectedRequest dispatched on
 * the event context. The tab labels and the icon's resource path are static strings run through a
 * position-keyed XOR transform when the class loads. The tab's own text and the first sub-tab's
 * title are the same label.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.CollectedRequest;
import com.elrorio.inet.mft.ServiceLookupResult;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPresenter;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class DomainPhoneTab extends AbstractDomainTab {

    /**
     * Loaded once per class and shared by every tab instance that getIcon returns it from.
     */
    private static final Icon icon = new ImageIcon(DomainPhoneTab.class.getResource(decode(toChars("")))  , "") ;

    private final DomainAuthenticationPanel generalPanel;
    private final PhoneAuthenticationPanel authenticationPanel;
    /**
     * Index 0 is both the tab's text (through toString and getText) and the first sub-tab's title;
     * index 1 titles the phone sub-tab.
     */
    private static final String[] labels = {decode(toChars("")), decode(toChars(""))};

    public DomainPhoneTab(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        boolean b = DomainAuthenticationPanel.trackingEnabled;
        generalPanel = new DomainAuthenticationPanel(context, domainDescriptor);
        // Both panel fields must be assigned before addTabs runs, because addTabs puts them into
        // the tabbed pane in this order.
        authenticationPanel = createAuthenticationPanel(context, domainDescriptor);
        addTabs();
        if (AbstractEvent.flag != 0) {
            DomainAuthenticationPanel.trackingEnabled = !b;
        }
    }


    private PhoneAuthenticationPanel createAuthenticationPanel(EventContext context, DomainDescriptor domainDescriptor) {
        ServiceDescriptor serviceDescriptor = findPhoneServiceDescriptor(domainDescriptor);
        // Each tab construction dispatches a new request, so two tabs for the same domain each
        // fetch their own results.
        ServiceLookupResult[] serviceLookupResults = new CollectedRequest(context).dispatch().getItems();
        return new PhoneAuthenticationPanel(new PhoneAuthenticationPresenter(context, domainDescriptor.getName()), serviceDescriptor, serviceLookupResults);
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu popMenu = new JPopupMenu();
        popMenu.show(invoker, x,y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return labels[0];
    }

    private void addTabs() {
        tabbedPane.addTab(labels[0], generalPanel);
        tabbedPane.addTab(labels[1], authenticationPanel);
    }

    private ServiceDescriptor findPhoneServiceDescriptor(DomainDescriptor domainDescriptor) {
        // Only the first match is used; an empty result gives null, which is passed on to
        // PhoneAuthenticationPanel unchanged.
        ServiceDescriptor[] found = domainDescriptor.findServiceDescriptors(CollectionTools.array(new Class[]{PFServiceDescriptor.class}));
        return found.length > 0 ? found[0] : null;
    }



    /**
     * Only a one-character input is altered here: its char is XORed with 0x6c before decode runs.
     * Empty and longer inputs pass through unchanged.
     */
    private static char[] toChars(String string){
        char[] result=string.toCharArray();
        if (result.length==1){
            result[0]^=0x6c;
        }
        return result;
    }
    /**
     * Works in place on the given array, XORing each char with a key chosen by its index mod 5;
     * index 6 gives 6 % 5 = 1, so key 49. Interning makes equal results share one String instance.
     */
    private static String decode(char[] chars){
        for (int i=0,length=chars.length;length>i;i++){
            chars[i]^=(char) switch (i%5){
                case 0 -> 117;
                case 1 -> 49;
                case 2 -> 36;
                case 3 -> 79;
                default->  108;
            };
        }
        return new String(chars).intern();
    }
}
