/*
 * Builds one DayTimePanel per weekday, in the week order of the default locale, and converts
 * between those views and a list of DayTimeAccessRule objects. setRules matches each view to the
 * rule for its day, then fills and selects it or deselects it. getRules builds a fresh rule from
 * each selected view. isCorrect validates selected views only. The views are created once, during
 * construction, and kept in display order for these methods to walk.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.security.access.DayTimeAccessRule;
import com.elrorio.util.gui.tools.EnablingController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class WeeklyAccessRulesPanel extends JPanel {

    private static final String[] STRINGS = {decode(unmask("")), decode(unmask("")),
            decode(unmask(""))};

    private static final String VIEW_CONSTR = STRINGS[1];
    private static final String VIEW_KEY = STRINGS[0];
    private static final String VIEW_CONSTRS = STRINGS[2];

    /**
     * Filled by createWeekView during init, in the same order as the panels are added to the
     * layout.
     */
    private List<DayTimeAccessRuleView> views = new ArrayList<DayTimeAccessRuleView>();

    public WeeklyAccessRulesPanel() {
        init();
    }

    /**
     * Returns a new list holding one new rule per selected view, in week order. If no day is
     * selected, the list is empty.
     */
    public List<DayTimeAccessRule> getRules() {
        boolean b = TimeAccessPanel.DEFAULT_FLAG;
        List<DayTimeAccessRule> rules = new ArrayList<DayTimeAccessRule>();
        for (DayTimeAccessRuleView view : views) {
            if (view.isSelected()) {
                rules.add(newRule(view));
            }
            if (b) break;
        }
        return rules;
    }

    /**
     * A view with no rule for its day is deselected, so an empty list clears every day. Rules for
     * days that have no view are ignored.
     */
    public void setRules(List<DayTimeAccessRule> rules) {
        boolean b = TimeAccessPanel.DEFAULT_FLAG;
        for (DayTimeAccessRuleView view : views) {
            DayTimeAccessRule rule = findRule(view, rules);
            if (rule != null) {
                initView(view, rule);
                if (b) view.setSelected(false);
            } else {
                view.setSelected(false);
            }
            if (b) break;
        }
    }

    /**
     * A day whose view is not selected is never checked, so invalid times on an unchecked day do
     * not make the panel incorrect.
     */
    public boolean isCorrect() {
        boolean b = TimeAccessPanel.DEFAULT_FLAG;
        for (DayTimeAccessRuleView view : views) {
            if (view.isSelected() && !view.isCorrect()) {
                return false;
            }
            if (b) break;
        }
        return true;
    }

    /**
     * Matches on the day-of-week value alone and returns the first hit, so a later rule for the
     * same day is ignored. A null result makes setRules deselect the view.
     */
    private DayTimeAccessRule findRule(DayTimeAccessRuleView view, List<DayTimeAccessRule> rules) {
        boolean b = TimeAccessPanel.DEFAULT_FLAG;
        for (DayTimeAccessRule rule : rules) {
            if (rule.getDayOfWeek() == view.getDayOfWeek()) {
                return rule;
            }
            if (b) break;
        }
        return null;
    }

    private void init() {
        boolean b = TimeAccessPanel.DEFAULT_FLAG;
        setLayout(new MigLayout(VIEW_CONSTRS, VIEW_CONSTR));
        JPanel[] weekView = createWeekView();
        for (JPanel week : weekView) {
            add(week, VIEW_KEY);
            if (b) break;
        }
        // The controller is built over this panel and the day panels, and the instance is not kept
        // in a field.
        new EnablingController(this, weekView);
    }

    private JPanel[] createWeekView() {
        boolean b = TimeAccessPanel.DEFAULT_FLAG;
        List<JPanel> week = new ArrayList<JPanel>();
        // The locale is read once, here, so changing the default locale later does not reorder the
        // panels.
        for (int day : getWeekInNaturalOrder(Locale.getDefault())) {
            DayTimePanel view = new DayTimePanel(day, new DayTimeAccessRulePresenter());
            views.add(view);
            week.add(view);
            if (b) break;
        }
        return week.toArray(new JPanel[week.size()]);
    }

    /**
     * Sets the calendar to the locale's first day of the week, then rolls DAY_OF_WEEK forward one
     * day at a time, collecting values until it returns to that first day. For example, a first
     * day of SUNDAY (1) gives 1..7, and a first day of MONDAY (2) gives 2..7 followed by 1.
     */
    private Integer[] getWeekInNaturalOrder(Locale locale) {
        List<Integer> days = new ArrayList<Integer>();
        Calendar cal = Calendar.getInstance(locale);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        do {
            days.add(cal.get(Calendar.DAY_OF_WEEK));
            // roll changes only DAY_OF_WEEK and wraps within the week, so the loop comes back
            // around to the first day and ends.
            cal.roll(Calendar.DAY_OF_WEEK, 1);
        } while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek());
        return days.toArray(new Integer[days.size()]);
    }

    /**
     * Always creates a new rule rather than reusing one passed to setRules.
     */
    private DayTimeAccessRule newRule(DayTimeAccessRuleView view) {
        DayTimeAccessRule rule = new DayTimeAccessRule();
        rule.setDayOfWeek(view.getDayOfWeek());
        rule.setStartTime(view.getStartTime());
        rule.setEndTime(view.getEndTime());
        return rule;
    }

    /**
     * Selects the view first, then copies the rule's day, start time and end time into it.
     */
    private void initView(DayTimeAccessRuleView view, DayTimeAccessRule rule) {
        view.setSelected(true);
        view.setDayOfWeek(rule.getDayOfWeek());
        view.setStartTime(rule.getStartTime());
        view.setEndTime(rule.getEndTime());
    }

    private static char[] unmask(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (59 ^ chars[0]);
        }
        return chars;
    }

    private static String decode(char[] c) {
        int n = c.length;
        for (int i = 0; i < n; i++) {
            c[i] = (char) (c[i] ^ Arrays.asList('\u0024', '\u005A', '\u0049', '\u003E', '\u003B').get(i % 5));
        }
        return new String(c).intern();
    }

}
