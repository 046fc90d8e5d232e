/*
 * Describes what a manager user interface supplies: a name, seventeen Swing components, one per
 * settings or information area such as connection, security, schedule, status and help, and
 * release of its resources through Destroyable.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Destroyable;

import javax.swing.JComponent;

public interface ManagerView extends Destroyable {

    String getName();

    JComponent getConnectionPanel();

    JComponent getLogPanel();

    JComponent getSecurityPanel();

    JComponent getSchedulePanel();

    JComponent getUploadPanel();

    JComponent getThemePanel();

    JComponent getLanguagePanel();

    JComponent getServicePanel();

    JComponent getTimeAccessPanel();

    JComponent getPasswordPanel();

    JComponent getDatabasePanel();

    JComponent getAdvancedPanel();

    JComponent getNetworkPanel();

    JComponent getLoggingPanel();

    JComponent getUpdatePanel();

    JComponent getStatusPanel();

    JComponent getHelpPanel();

}
