/*
 * Swing panel that lets the user pick a theme and a locale from lists supplied by ClientServices,
 * and converts the selection to and from ThemeLocaleSettings. The constructor fills both combos
 * first, then sets the label texts and lays out the panel; both steps read entries of the static
 * labels array.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.ThemeLocaleSettings;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

final class ThemeLocalePanel extends ContextPanel {

    private final JLabel themeLabel;
    private final JComboBox themeField;
    private final JLabel localeLabel;
    private final JComboBox localeField;

    public ThemeLocalePanel(EventContext context) {
        super(context);
        themeLabel = new JLabel();
        // Each combo uses its own ClientServices call to fetch its list of choices.
        themeField = new JComboBox(new ClientServices(this.context).fire().getThemes());
        localeLabel = new JLabel();
        localeField = new JComboBox(new ClientServices(this.context).fire().getLocales());
        initTexts();
        layoutComponents();
    }

    public ThemeLocaleSettings getSettings() {
        // The casts rely on the combos holding only the ThemeInfo and Locale objects they were
        // filled with.
        return new ThemeLocaleSettings((ThemeInfo)themeField.getSelectedItem(), (Locale)localeField.getSelectedItem());
    }

    /**
     * A null settings object throws NullPointerException. These combos are not editable, so a
     * theme or locale that is not in its list leaves that selection unchanged.
     */
    public void setSettings(ThemeLocaleSettings settings) {
        themeField.setSelectedItem(settings.getTheme());
        localeField.setSelectedItem(settings.getLocale());
    }

    public String toString() {
        return new StringResource(context, labels[0]).toString();
    }

    private void initTexts() {
        themeLabel.setText(new StringResource(context, labels[0x4]).toString());
        localeLabel.setText(new StringResource(context, labels[0x5]).toString());
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are left empty.
        setLayout(new MigLayout("", labels[0x3], labels[0x1]));
        add(themeLabel);
        add(themeField, labels[0x2]);
        add(localeLabel);
        // The locale combo is added with no constraint, unlike the theme combo above.
        add(localeField);
    }

    private static final String[] labels = new String[] {
        unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled(""))
    };

    /**
     * A single-char input is XORed with 23; input of any other length is returned as its plain
     * char array.
     */
    private static char[] toScrambled(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 23);
        }
        return chars;
    }

    // XORs each char with a key cycling through five values
    private static String unscramble(char[] source) {
        // The XOR changes the passed array in place, because result is the same array as source,
        // and the interned String is returned.
        char[] result = source;
        int decoder = 0;
        for (int cnt = source.length; cnt > decoder; ++decoder) {
            int key;
            switch (decoder % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 23;
                    break;
            }
            result[decoder] ^= key;
        }
        return new String(result).intern();
    }
}
