package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Shows a ChoiceField property as a combo box of its variants in grid row 1, headed in row 0
 * either by the inherited label or, for optional fields, by a checkbox that an EnablingController
 * ties to the combo box. getValue and setValue convert between that widget state and a string, and
 * reset returns to an unticked box with the first variant selected. A null optionalCheckBox is how
 * every method tells a non-optional field, so that field decides the behaviour throughout.
 */
public final class ChoiceFieldPanel extends BuildFlags2
{
    private JCheckBox optionalCheckBox;
    private final JComboBox choiceComboBox;

    public ChoiceFieldPanel(EventContext context, PropertyDescriptor descriptor)
    {
        super(context, descriptor);
        ChoiceField fieldType = (ChoiceField) descriptor.getFieldType();
        choiceComboBox = new JComboBox(fieldType.getVariants());

        // For optional fields the checkbox takes the label's place and carries the label text
        // itself.
        if (fieldType.isOptional())
        {
            optionalCheckBox = new JCheckBox(label);
            new EnablingController(optionalCheckBox, new JComponent[] {choiceComboBox});
            add(optionalCheckBox, new GBC().setGridX(0).setGridY(0).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
            // With UiFlags.flag nonzero the label is added as well and optionalCheckBox is nulled,
            // so every later method treats the field as non-optional even though the checkbox
            // stays on screen.
            if (UiFlags.flag != 0)
            {
                addLabel(label);
                optionalCheckBox = null;
            }
        }
        else
        {
            addLabel(label);
            optionalCheckBox = null;
        }

        add(choiceComboBox, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));

        // With no variants both controls are disabled, so the user cannot tick an option that has
        // nothing to select.
        if (choiceComboBox.getModel().getSize() == 0)
        {
            choiceComboBox.setEnabled(false);
            if (optionalCheckBox != null)
                optionalCheckBox.setEnabled(false);
        }
    }

    @Override
    public String getValue()
    {
        // Returns "" when an optional box is unticked or nothing is selected; otherwise the
        // selection's toString, e.g. variants {A, B} with B selected and the box ticked gives "B".
        return (optionalCheckBox != null && !optionalCheckBox.isSelected()) || choiceComboBox.getSelectedItem() == null
                ? ""
                : choiceComboBox.getSelectedItem().toString();
    }

    @Override
    public void setValue(String value)
    {
        // A string that StringTools.isValidString accepts selects the matching variant and ticks
        // the box; any other value only unticks the box and leaves the combo selection as it was.
        if (StringTools.isValidString(value))
        {
            choiceComboBox.setSelectedItem(value);
            if (optionalCheckBox == null)
                return;
            optionalCheckBox.setSelected(true);
            // Normally ends here; with UiFlags.flag nonzero it falls through and unticks the box
            // just ticked.
            if (UiFlags.flag == 0)
                return;
        }

        if (optionalCheckBox != null)
            optionalCheckBox.setSelected(false);
    }

    @Override
    public void reset()
    {
        if (optionalCheckBox != null)
            optionalCheckBox.setSelected(false);
        // Guarded because setSelectedIndex(0) on an empty model would fail.
        if (choiceComboBox.getModel().getSize() > 0)
            choiceComboBox.setSelectedIndex(0);
    }
}
