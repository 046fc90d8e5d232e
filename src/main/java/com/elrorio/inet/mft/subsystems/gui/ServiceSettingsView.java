/*
 * Minimal view contract: presenters report failures, such as a failed save, through displayError.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface ServiceSettingsView {
   void displayError(Throwable error);
}
