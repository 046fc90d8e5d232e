package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.subsystems.gui.ServiceSettingsView;

import java.util.List;

/** Edits the upload limits of a domain: the patterns of the file names it refuses. */
public interface BannedFilesView extends ServiceSettingsView {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    List<String> getPatterns();

    void setPatterns(List<String> patterns);
}
