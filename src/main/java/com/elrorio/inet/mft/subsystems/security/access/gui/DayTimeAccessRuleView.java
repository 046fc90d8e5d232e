/*
 * View for one weekday's access window: a selection flag, the Calendar day-of-week number, and
 * start and end times in epoch milliseconds. It also defines a Listener that the view notifies on
 * edits and asks on completion.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

public interface DayTimeAccessRuleView extends AccessRuleView {

    boolean isSelected();

    void setSelected(boolean selected);

    int getDayOfWeek();

    void setDayOfWeek(int dayOfWeek);

    long getStartTime();

    void setStartTime(long time);

    long getEndTime();

    void setEndTime(long time);

    void showRangeError();

    interface Listener {

        void onChange(DayTimeAccessRuleView view);

        boolean onComplete(DayTimeAccessRuleView view);
    }
}
