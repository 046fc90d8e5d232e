/*
 * Settings view contract for time-based access: an enabled switch plus the list of TimeAccessRule
 * objects, which TimeAccessPresenter reads and writes.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.gui.ServiceSettingsView;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;

import java.util.List;

public interface TimeAccessView extends ServiceSettingsView {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    List<? extends TimeAccessRule> getRules();

    void setRules(List<? extends TimeAccessRule> rules);
}
