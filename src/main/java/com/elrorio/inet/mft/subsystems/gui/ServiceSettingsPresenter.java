/*
 * Contract for presenters that fill a settings view, save its edits or revert them.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface ServiceSettingsPresenter<T extends ServiceSettingsView> {
   void init(T view);

   void applyChanges(T view);

   void discardChanges(T view);
}
