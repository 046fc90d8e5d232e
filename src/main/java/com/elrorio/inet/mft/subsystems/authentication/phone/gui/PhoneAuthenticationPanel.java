/*
 * Swing implementation of PhoneAuthenticationView. It shows a type combo box on top, a card panel
 * holding one card per displayable subview, and submit and cancel buttons below. The subviews
 * passed in are indexed by name. Only those implementing JComponentSubview get a combo entry and a
 * card, added in name order. Every user action is forwarded to the Listener, which decides which
 * card to show and which descriptor to keep. The panel only stores the descriptor and subview name
 * the listener hands back. The listener's onInit is called at the end of the constructor, once all
 * components exist.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceLookupResult;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.gui.containers.CardPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;
import java.util.Comparator;
import com.elrorio.util.functor.UnaryFunction;

public class PhoneAuthenticationPanel extends JPanel implements PhoneAuthenticationView {

    private final PhoneAuthenticationView.Listener listener;

    /**
     * Keys come from applying SubviewName to each subview, and the values come from the subview
     * list. submit looks up its target here by the combo text.
     */
    private final Map<String, ServiceLookupResult> subviews;
    private final Resources resources;
    private final JLabel typeLabel;
    private final JComboBox typeBox;
    private final CardPanel panel;
    private final JButton submitButton;
    private final JButton cancelButton;

    private ServiceDescriptor descriptor;
    /**
     * Set only by the listener, after init or a successful submit. The panel itself never reads
     * it.
     */
    private String subviewName;
    /**
     * Holds the BorderLayout positions, the resource bundle name (entry 3), the resource keys for
     * labels and mnemonics, and MigLayout constraints.
     */
    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public PhoneAuthenticationPanel(
            PhoneAuthenticationView.Listener listener,
            ServiceDescriptor descriptor,
            ServiceLookupResult... subviews
    ) {
        super();
        Assert.notNull(listener);
        this.listener = listener;
        this.subviews = CollectionTools.map(Algorithms.copy(TransformIterator.iterator(subviews,
                new PhoneAuthenticationPanel.SubviewName())), CollectionTools.list(subviews));
        resources = new Resources(strings[3]);
        typeLabel = new JLabel();
        typeBox = new JComboBox();
        panel = new CardPanel();
        submitButton = new JButton();
        cancelButton = new JButton();

        // Components and cards are added before onInit, so the listener's showSubview call can
        // find the combo item and card it selects.
        initComponents();
        this.listener.onInit(this, descriptor);
    }

    /**
     * Returns every subview, including ones without a component, in the map's value order rather
     * than sorted. The presenter's first-match search follows this order.
     */
    public ServiceLookupResult[] getSubviews() {
        Collection collection = subviews.values();
        return (ServiceLookupResult[]) collection.toArray(new ServiceLookupResult[collection.size()]);
    }

    public void showSubview(String subview) {
        // Selecting the item triggers the combo's ItemListener and so calls onSubviewSelected.
        // When the presenter then calls showSubview again with the same item, the selection does
        // not change and no further event fires.
        typeBox.setSelectedItem(subview);
        panel.show(subview);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getSubviewName() {
        return subviewName;
    }

    public void setSubviewName(String subview) {
        subviewName = subview;
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 0));
        // The three sections use BorderLayout positions from table entries 2, 0 and 1.
        add(createTypePanel(), strings[2]);
        add(createSubviewPanel(), strings[0]);
        add(createButtonBar(), strings[1]);
        setBorder(UITools.createRecommendedBorder());
        initComponentsI18n();
        initSubviews();
    }

    private JComponent createTypePanel() {
        typeBox.setEditable(false);
        // Swing fires itemStateChanged for both the deselected and the selected item. The listener
        // may therefore be notified twice per change, each time with the current selection.
        typeBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                typeBoxItemSelected();
            }
        });
        JPanel panel = new JPanel(new MigLayout("", strings[12], strings[13]));
        panel.add(typeLabel);
        panel.add(typeBox);
        return panel;
    }

    private JComponent createSubviewPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The card panel is wrapped in a scroll pane so that large subviews can scroll. A 12-pixel
        // bottom border separates it from the button bar.
        panel.add(new JScrollPane(this.panel.asJComponent()), strings[0]);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return panel;
    }

    private JComponent createButtonBar() {
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        JPanel panel = new JPanel(new MigLayout(strings[9], strings[11], ""));
        panel.add(submitButton, strings[10]);
        panel.add(cancelButton);
        return panel;
    }

    private void typeBoxItemSelected() {
        // Passes the combo's text, which is the subview name shared with the card key.
        listener.onSubviewSelected(this, typeBox.getSelectedItem().toString());
    }

    private void submitButtonActionPerformed() {
        // The combo only lists JComponentSubview names, so the subview handed to onSubmit is one
        // that has a visible card.
        listener.onSubmit(this, subviews.get(typeBox.getSelectedItem().toString()));
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void initSubviews() {
        // Copied into a list and sorted with SubviewComparator, so combo order is alphabetical
        // whatever order the map yields.
        List list = new ArrayList(subviews.values());
        Collections.sort(list, new PhoneAuthenticationPanel.SubviewComparator());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ServiceLookupResult subview = (ServiceLookupResult) iterator.next();
            if (subview instanceof PhoneAuthenticationPanel.JComponentSubview) {
                PhoneAuthenticationPanel.JComponentSubview jcomponent = (PhoneAuthenticationPanel.JComponentSubview) subview;
                // The combo item and the card use the same name, so showSubview(name) selects both
                // together.
                typeBox.addItem(subview.getName());
                panel.add(jcomponent.asJComponent(), subview.getName());
            }
        }
    }

    private void initComponentsI18n() {
        typeLabel.setText(resources.getString(strings[8]));
        submitButton.setText(resources.getString(strings[6]));
        submitButton.setMnemonic(resources.getChar(strings[7]));
        cancelButton.setText(resources.getString(strings[4]));
        cancelButton.setMnemonic(resources.getChar(strings[5]));
        // Labels and mnemonics are set before the buttons are sized, so makeSameWidth measures the
        // final texts.
        UITools.makeSameWidth(new JComponent[]{submitButton, cancelButton});
    }

    /**
     * Only a one-character string is changed, by an XOR with 28; other lengths are returned as
     * plain character arrays.
     */
    private static char[] toXorChars(String s) {
        char b[] = s.toCharArray();
        if (b.length == 1)
            b[0] ^= 28;
        return b;
    }

    /**
     * XORs each character with a key picked by index mod 5; for example, index 4 uses the default
     * key '\034'. The result is interned.
     */
    private static String decode(char k[]) {
        int iterator = 0;
        for (int length = k.length; length > iterator; iterator++) {
            switch (iterator % 5) {
                case 0:
                    k[iterator] ^= 'A';
                    break;

                case 1:
                    k[iterator] ^= '\016';
                    break;

                case 2:
                    k[iterator] ^= 'B';
                    break;

                case 3:
                    k[iterator] ^= '\022';
                    break;

                default:
                    k[iterator] ^= '\034';
                    break;
            }
        }

        return (new String(k)).intern();
    }

    /**
     * A subview that supplies its own Swing component. Only subviews of this type appear in the
     * combo box and card panel.
     */
    public interface JComponentSubview
            extends ServiceLookupResult {

        JComponent asJComponent();
    }

    /**
     * Compares names with String.compareTo, which is case-sensitive, so "B" sorts before "a".
     */
    static class SubviewComparator implements Comparator<ServiceLookupResult> {

        public int compare(ServiceLookupResult o1, ServiceLookupResult o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Gives the map key for each subview.
     */
    static class SubviewName extends UnaryFunction<ServiceLookupResult, String> {

        @Override
        public String evaluate(ServiceLookupResult subview) {
            return subview.getName();
        }
    }
}
