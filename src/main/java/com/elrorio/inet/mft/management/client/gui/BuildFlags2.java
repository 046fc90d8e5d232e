package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The editor of one parameter of a trigger action. */
public abstract class BuildFlags2 extends JPanel {

    // flags the obfuscator left, read in dead-branch checks
    public static boolean suppressFlag;
    public static boolean flag;
    public static boolean stopFlag;

    protected final EventContext context;
    protected final PropertyDescriptor propertyDescriptor;
    /** the text that names the property */
    protected final String label;
    protected final JLabel header;
    protected int rowIndex;

    protected BuildFlags2(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(new GridBagLayout());
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(propertyDescriptor);
        this.propertyDescriptor = propertyDescriptor;
        setName(propertyDescriptor.getPropertyName());
        label = propertyDescriptor.getPropertyName();
        header = new JLabel(label);
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    /** Shows the default value of the property. */
    public void loadDefaultValue() {
    }

    public void reset() {
        loadDefaultValue();
    }

    /** @throws VerificationException where the property is required and has no value */
    public void verify() throws VerificationException {
        ComponentVerifier.isTrue(!propertyDescriptor.isRequired() || getValue().length() > 0, this, label);
    }

    /** Puts the label of the property in the first row. */
    protected void addLabel(String text) {
        header.setText(text);
        add(header, new GBC().setGridX(0).setGridY(0).setGridWidth(2).setWeightX(1.0)
                .setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        rowIndex++;
    }
}
