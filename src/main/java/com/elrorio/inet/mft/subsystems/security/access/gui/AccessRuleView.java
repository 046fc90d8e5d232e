/*
 * Minimal contract for rule editors: show an error or success state and report whether the input
 * is acceptable.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

public interface AccessRuleView {

    void provideRuleError();

    void provideRuleSuccess();

    boolean isCorrect();
}
