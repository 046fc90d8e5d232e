/*
 * Lets the user pick the authentication service for one domain from panels gathered by firing a
 * ClassEvent for AuthenticationServiceDescriptor. The panels are shown in a ServiceSelectionPanel
 * above a two-button bar. The constructor preselects the first authentication descriptor the
 * domain already has. saveSelection and restoreSelection snapshot and bring back the selector's
 * descriptor, and getSelectedDescriptor hands it out only while the selector reports it correct.
 * Both button actions receive this panel, so they can reach the domain name and the selection
 * through these methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DomainAuthenticationPanel extends JPanel {

    public DomainAuthenticationPanel(EventContext context, DomainDescriptor descriptor) {
        // The tracking flag is read once at the start. When it is set, the shared
        // AbstractEvent.counter goes up by one after the panel is fully built.
        boolean tracking = trackingEnabled;
        this.domainName = descriptor.getName();
        this.selectedDescriptor = findDefaultDescriptor(descriptor);

        ClassEvent event = new ClassEvent(
                context, descriptor.getName(), AuthenticationServiceDescriptor.class);

        // The candidate panels come from the handlers that answer the event. They are sorted with
        // ServicePanelComparator before the selector sees them, so the list order comes from that
        // comparator, not from handler order.
        ServicePanel[] panels = event.fire().getHandlers();
        Arrays.sort(panels, new ServicePanelComparator(this, null));

        this.selector = new ServiceSelectionPanel(
            labels[5],
            new StringResource(context, titleText).toString(),
            new StringResource(context, labelText).toString(),
            panels, true);

        this.selector.applyBorder();

        // Both actions must exist before layoutComponents runs, because createButtonBar builds its
        // buttons from these fields.
        this.primaryAction = new RemoveServiceAction(context, this);
        this.secondaryAction = new RunAction(context, this);

        layoutComponents();

        // Preselection runs after layout. A null descriptor, meaning the domain has none of the
        // listed types, is passed through unchanged.
        this.selector.setServiceDescriptor(selectedDescriptor);

        if (tracking) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getSelectedDescriptor() {
        // Returns null whenever the selector reports its current choice as not correct.
        return selector.isCorrect() ? selector.getServiceDescriptor() : null;
    }

    public void saveSelection() {
        // Unlike getSelectedDescriptor, this stores the selector's descriptor even when the
        // selector does not report it correct.
        selectedDescriptor = selector.getServiceDescriptor();
    }

    public void restoreSelection() {
        selector.setServiceDescriptor(selectedDescriptor);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 0));

        // labels[4] and labels[3] serve as the BorderLayout positions for the selector and the
        // button bar.
        add(selector, labels[4]);
        add(createButtonBar(), labels[3]);
    }

    private JComponent createButtonBar() {
        JButton primaryButton = new JButton(primaryAction);
        JButton secondaryButton = new JButton(secondaryAction);

        // The two buttons are given the same width.
        UITools.makeSameWidth(primaryButton, secondaryButton);

        JPanel buttonBar =
            new JPanel(new MigLayout(labels[1], labels[0], ""));

        buttonBar.add(primaryButton, labels[2]);
        buttonBar.add(secondaryButton);

        buttonBar.setBorder(UITools.createButtonsBorder());
        return buttonBar;
    }

    private ServiceDescriptor findDefaultDescriptor(DomainDescriptor domainDescriptor) {
        // Only the first element of whatever findServiceDescriptors returns for these eight
        // classes is used. An empty result yields null.
        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(new Class[] {
            AccountAuthenticationServiceDescriptor.class,
            DBAuthenticationServiceDescriptor.class,
            DBAccessAuthenticationServiceDescriptor.class,
            LDAPAuthenticationServiceDescriptor.class,
            LDAPAccessAuthenticationServiceDescriptor.class,
            CustomAuthenticationServiceDescriptor.class,
            NtlmServiceDescriptor.class,
            PamAuthenticationServiceDescriptor.class
        });

        return descriptors.length > 0 ? descriptors[0] : null;
    }


    private final Action primaryAction;
    private final Action secondaryAction;
    private final ServiceSelectionPanel selector;
    /**
     * This field is not final because saveSelection replaces it. It is the value that
     * restoreSelection puts back into the selector.
     */
    private ServiceDescriptor selectedDescriptor;
    private final String domainName;
    
    private static final String titleText;
    private static final String labelText;

    private static final String[] labels;

    /**
     * This public mutable flag is read only at the start of the constructor.
     */
    public static boolean trackingEnabled;

    static {
        // The layout constraint strings are indexed by the numbers in the comments and are used
        // only by layoutComponents and createButtonBar, plus index 5, which goes to the selector.
        labels = new String[] {
           /* 0 */ descramble(toCharBuffer("")),
           /* 1 */ descramble(toCharBuffer("")),
           /* 2 */ descramble(toCharBuffer("")),
           /* 3 */ descramble(toCharBuffer("")),
           /* 4 */ descramble(toCharBuffer("")),
           /* 5 */ descramble(toCharBuffer(""))
        };

        titleText = descramble(toCharBuffer(""));
        labelText = descramble(toCharBuffer(""));
    }

    /**
     * Copies the literal into a mutable array. Only a one-character input gets an extra XOR before
     * descramble runs.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= '8';
        return buffer;
    }

    // Reverses the XOR encoding of the string constants
    private static String descramble(char[] buffer) {
        // XORs each character with the key for its position modulo 5, then interns the result.
        for (int a = 0, n = buffer.length; a < n; a++) {
            buffer[a] ^=
                (a % 5 == 0) ? 30 :
                (a % 5 == 1) ? 46 :
                (a % 5 == 2) ? 14 :
                (a % 5 == 3) ? 28 : '8';
        }
        return new String(buffer).intern();
    }
}
