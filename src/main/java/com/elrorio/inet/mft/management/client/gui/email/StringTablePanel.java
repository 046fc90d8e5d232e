/*
 * Panel that shows a list of strings in a single-column table backed by StringTableModel, with
 * five actions in buttons below it. The constructor builds the model, the table and the actions,
 * each action given the shared table, then sets up selection handling and the layout. getValues
 * returns the model's current values, and package-level static accessors hand other classes a
 * panel's table and actions. Label keys are computed at class load by toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.MoveUpAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class StringTablePanel extends ContextPanel
{

	private final StringTableModel model;
	private final JTable table;
	private final Action addAction;
	private final Action removeAction;
	private final Action editAction;
	private final Action moveUpAction;
	private final Action moveDownAction;

	/**
	 * labels[0] is the tab text, while labels[1] and labels[2] serve as the BorderLayout
	 * constraints for the buttons and the table.
	 */
	private static final String[] labels = { decode(toChars("")), decode(toChars("")),
		decode(toChars(""))
	};


	public StringTablePanel(EventContext context, String[] values)
	{
		super(context);
		model = new StringTableModel(this.context, values);
		table = new JTable(model);
		addAction = new MoveUpAction(this.context, table, true);
		removeAction = new MoveDownAction(this.context, table, true);
		editAction = new EditStringAction(this.context, table);
		moveUpAction = new MoveStringUpAction(this.context, table);
		moveDownAction = new MoveStringDownAction(this.context, table);

		// initTable must run before layoutComponents so that the table is configured before it
		// goes into its scroll pane.
		initTable();
		layoutComponents();
	}

	public String[] getValues()
	{
		return	model.getValues();
	}

	@Override
	public String toString()
	{
		return new StringResource(context, labels[0]).toString();
	}

	private void initTable()
	{
		// Single selection means at most one row is ever selected for the edit and move actions,
		// and the listener receives every change of that selection.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().addListSelectionListener(new SelectionListener(this));
	}

	private void layoutComponents()
	{
		// Every action except editAction starts disabled.
		addAction.setEnabled(false);
		removeAction.setEnabled(false);
		moveUpAction.setEnabled(false);
		moveDownAction.setEnabled(false);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), labels[2]);
		add(createButtonsPanel(), labels[1]);
		setBorder(UITools.createRecommendedBorder());
	}

	private JPanel createButtonsPanel()
	{
		// The button panels get the numeric arguments 2, 0 and 17 and false exactly as written,
		// passed to UITools.
		JPanel editButtons = UITools.createButtonsPanel(new JButton[] {
			new JButton(editAction), new JButton(moveUpAction), new JButton(moveDownAction)
		}, 2);
		JPanel addRemoveButtons = UITools.createButtonsPanel(new JButton[] {
			new JButton(addAction), new JButton(removeAction)
		}, 0);
		JPanel buttonsPanel = UITools.createHorizontalPanel(new JComponent[] {
			addRemoveButtons, editButtons
		}, 17, false);
		// The 12-pixel top border keeps the buttons apart from the table above them.
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

		return buttonsPanel;
	}

	// Accessors for other classes of this package.
	static JTable getTable(StringTablePanel panel)
	{
		return panel.table;
	}

	static Action getAddAction(StringTablePanel panel)
	{
		return panel.addAction;
	}

	static Action getRemoveAction(StringTablePanel panel)
	{
		return panel.removeAction;
	}

	static Action getMoveUpAction(StringTablePanel panel)
	{
		return panel.moveUpAction;
	}

	static Action getMoveDownAction(StringTablePanel panel)
	{
		return panel.moveDownAction;
	}

	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character string is altered, XORed with 0x43, the key decode uses at
			// index 4.
			chars[0] ^= 0x43;
		}
		return chars;
	}

	// Restores an obfuscated string literal.
	private static String decode(char[] chars)
	{
		// For index 6, 6 % 5 = 1 selects 124.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 67;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
