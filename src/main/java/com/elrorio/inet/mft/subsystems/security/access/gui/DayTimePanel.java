/*
 * Swing row that edits one weekday's access window: a checkbox naming the day, and two time
 * spinners for start and end that step by minute. Every spinner change goes to the Listener's
 * onChange, and isCorrect defers to its onComplete, while the listener drives colouring and error
 * dialogs back through this view. One shared Calendar holds the chosen day. The getters and
 * setters graft only the hour and minute of a time onto that day, setting seconds and milliseconds
 * to the minute's first or last instant, so the end time covers its whole minute.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

class DayTimePanel extends JPanel implements DayTimeAccessRuleView {

    private static final String FORMAT_PATTERN = decode(prepare(""));

    private static final String[] STRINGS = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    /**
     * Time-of-day fields from coarse to fine; setting them all to their minimum or maximum yields
     * the first or last millisecond of the calendar's day.
     */
    private static final int[] FIELDS = new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };

    private final Listener listener;
    private final Resources resources;
    /**
     * Shared and mutated by setDayOfWeek and by every start/end conversion; its date part becomes
     * the date returned by getStartTime and getEndTime.
     */
    private final Calendar calendar;
    private final JCheckBox dayOfWeekBox;
    private final JLabel fromLabel;
    private final JLabel toLabel;
    private final TimeSpinner startSpinner;
    private final TimeSpinner endSpinner;

    DayTimePanel(int dayOfWeek, Listener listener) {
        boolean flag = TimeAccessPanel.reversedFlag;
        Assert.notNull(listener);
        // Must be assigned before init, because init registers the spinner change listeners and
        // the setStartTime/setEndTime calls below already fire onChange on this listener during
        // construction.
        this.listener = listener;
        // Uses the same resource bundle base name as TimeAccessPanel, plus a suffix from STRINGS.
        resources = new Resources(TimeAccessPanel.class.getName() + STRINGS[7]);
        calendar = Calendar.getInstance();
        dayOfWeekBox = new JCheckBox();
        fromLabel = new JLabel();
        toLabel = new JLabel();
        startSpinner = new TimeSpinner(this);
        endSpinner = new TimeSpinner(this);
        init();
        // The day is set before the times so the default range lands on that day.
        setDayOfWeek(dayOfWeek);
        // Default window is the whole day: with FIELDS at their minimum the start is 00:00:00.000,
        // and with them at their maximum the end is 23:59:59.999.
        setStartTime(minimum(calendar, FIELDS).getTimeInMillis());
        setEndTime(maximum(calendar, FIELDS).getTimeInMillis());
        if (flag) {
            AbstractEvent.counter++;
        }
    }

    public boolean isSelected() {
        return dayOfWeekBox.isSelected();
    }

    public void setSelected(boolean selected) {
        dayOfWeekBox.setSelected(selected);
    }

    public int getDayOfWeek() {
        // The day number is kept as the checkbox action command string written by setDayOfWeek; -1
        // is returned when there is no command.
        String key = dayOfWeekBox.getActionCommand();
        return key != null ? Integer.parseInt(key) : -1;
    }

    public void setDayOfWeek(int dayOfWeek) {
        // The calendar moves first so that the checkbox label below is formatted from the new day,
        // always in English.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        dayOfWeekBox.setActionCommand(String.valueOf(dayOfWeek));
        dayOfWeekBox.setText(dayOfWeekI18n(calendar));
    }

    public long getStartTime() {
        // Only the spinner's hour and minute count and its date is discarded; e.g. a spinner at
        // 08:30 gives the calendar's day at 08:30:00.000.
        return getRelativeMinimum(startSpinner.getValue().getTime());
    }

    public void setStartTime(long time) {
        // The spinner stores the normalized value, so its date matches the panel's day.
        startSpinner.setValue(getRelativeMinimum(time));
    }

    public long getEndTime() {
        // E.g. a spinner at 17:45 gives 17:45:59.999 on the calendar's day, so equal start and end
        // minutes still pass a start < end check as a one-minute range.
        return getRelativeMaximum(endSpinner.getValue().getTime());
    }

    public void setEndTime(long time) {
        endSpinner.setValue(getRelativeMaximum(time));
    }

    public void provideRuleError() {
        boolean flag = TimeAccessPanel.reversedFlag;
        Color errorColor = Color.RED;
        // if focused is wrong - there is error in this control
        if (startSpinner.isFocusOwner()) {
            startSpinner.setForeground(errorColor);
            if (!flag) {
                return;
            }
        }
        if (endSpinner.isFocusOwner()) {
            endSpinner.setForeground(errorColor);
            if (!flag) {
                return;
            }
        }
        // showing error on both
        startSpinner.setForeground(errorColor);
        endSpinner.setForeground(errorColor);
    }

    public void provideRuleSuccess() {
        // Clears the error colouring on both spinners, whichever one was flagged.
        startSpinner.setForeground(Color.BLACK);
        endSpinner.setForeground(Color.BLACK);
    }

    public void showRangeError() {
        // The dialog is parented to this panel's window; afterwards focus goes back to the start
        // spinner.
        MessageDialog.showError(
            SwingUtilities.windowForComponent(this), resources.getString(STRINGS[1]), resources.getString(STRINGS[0])
        );
        startSpinner.requestFocusInWindow();
    }

    public boolean isCorrect() {
        // Validation and any error dialog come from the listener; false means the range failed.
        return listener.onComplete(this);
    }

    private void init() {
        // Layout and column constraints come from STRINGS.
        setLayout(new MigLayout(STRINGS[5], STRINGS[6]));
        fromLabel.setLabelFor(startSpinner);
        toLabel.setLabelFor(endSpinner);
        // Two EnablingController links are made: the panel to the checkbox, and the checkbox to
        // both spinners.
        new EnablingController(this, dayOfWeekBox);
        new EnablingController(dayOfWeekBox, new JComponent[] {startSpinner, endSpinner});
        // One listener serves both spinners; the local name shadows the field, but
        // timeRangeChanged still calls the field's listener.
        ChangeListener listener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                timeRangeChanged();
            }
        };
        startSpinner.addChangeListener(listener);
        endSpinner.addChangeListener(listener);
        add(dayOfWeekBox);
        add(fromLabel);
        add(startSpinner);
        add(toLabel);
        add(endSpinner);
        initI18n();
    }

    private void timeRangeChanged() {
        listener.onChange(this);
    }

    private void initI18n() {
        fromLabel.setText(resources.getString(STRINGS[3]));
        toLabel.setText(resources.getString(STRINGS[4]));
    }

    private String dayOfWeekI18n(Calendar calendar) {
        // Formats the calendar's current day with a pattern from STRINGS in the English locale.
        return new SimpleDateFormat(STRINGS[2], Locale.ENGLISH).format(calendar.getTime());
    }


    /**
     * Returns the calendar's day at the hour and minute of the given time, with seconds and milliseconds at their minimum.
     */
    private long getRelativeMinimum(long time) {
        // Locks the shared calendar so the set-hour/minute, pad, and read sequence is not
        // interleaved with another conversion.
        synchronized (calendar) {
            relative(calendar, time);
            minimum(calendar, Calendar.SECOND, Calendar.MILLISECOND);
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Returns the calendar's day at the hour and minute of the given time, with seconds and milliseconds at their maximum.
     */
    private long getRelativeMaximum(long time) {
        synchronized (calendar) {
            relative(calendar, time);
            maximum(calendar, Calendar.SECOND, Calendar.MILLISECOND);
            return calendar.getTimeInMillis();
        }
    }

    private void relative(Calendar calendar, long time) {
        // A fresh default-zone calendar extracts the hour and minute; the target's date, seconds
        // and milliseconds stay untouched here.
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, temp.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
    }

    private Calendar maximum(Calendar calendar, int... fields) {
        boolean flag = TimeAccessPanel.reversedFlag;
        for (int field : fields) {
            // getActualMaximum uses the limit for the calendar's current state, e.g. 59 for SECOND
            // and 999 for MILLISECOND.
            calendar.set(field, calendar.getActualMaximum(field));
            if (flag) {
                break;
            }
        }
        return calendar;
    }

    private Calendar minimum(Calendar calendar, int... fields) {
        boolean flag = TimeAccessPanel.reversedFlag;
        for (int field : fields) {
            // getMinimum is the field's lowest possible value, which is 0 for every field in
            // FIELDS.
            calendar.set(field, calendar.getMinimum(field));
            if (flag) {
                break;
            }
        }
        return calendar;
    }

    // Unmasks the first character of a single-character encoded string.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Date spinner that recolours its text editor along with itself, and that counts focus inside
     * its editor as its own.
     */
    static class TimeSpinner extends JSpinner {

        private static final String editorPattern = decode(prepare(""));

        private final DayTimePanel panel;

        private TimeSpinner(DayTimePanel panel) {
            // Starts at the current time with no lower or upper bound and a one-minute step;
            // DayTimePanel's setters replace this value.
            super(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
            this.panel = panel;
            setEditor(new DateEditor(this, editorPattern));
        }

        @Override
        public SpinnerDateModel getModel() {
            return (SpinnerDateModel) super.getModel();
        }

        @Override
        public Date getValue() {
            return (Date) super.getValue();
        }

        /**
         * Overload taking epoch milliseconds; it wraps them in a Date, and the change fires the
         * spinner's change listeners.
         */
        public void setValue(long time) {
            super.setValue(new Date(time));
        }

        @Override
        public void setForeground(Color fg) {
            // The spinner's own foreground does not recolour the typed text, so the editor's text
            // field and its selected-text colour are set too; other editor types get only the
            // spinner colour.
            super.setForeground(fg);
            JComponent editor = getEditor();
            if (editor instanceof DateEditor) {
                JTextField text = ((DateEditor) editor).getTextField();
                text.setSelectedTextColor(fg);
                text.setForeground(fg);
            }
        }

        @Override
        public boolean isFocusOwner() {
            if (super.isFocusOwner()) {
                return true;
            }
            // focus can be on editor, which is different from spinner itself
            Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
            return focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, this);
        }

        // Unmasks the first character of a single-character encoded string.
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x5e;
            }
            return chars;
        }

        // Decodes an encoded string constant.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 94;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }
}
