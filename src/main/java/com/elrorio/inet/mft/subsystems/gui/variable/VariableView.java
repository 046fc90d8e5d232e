package com.elrorio.inet.mft.subsystems.gui.variable;

/** Lists variables for the user to pick one. */
public interface VariableView {

    void show(Listener listener);

    void hide();

    void setVariables(String... values);

    interface Listener {

        void onSubmit(VariableView view, String variable);

        void onCancel(VariableView view);
    }
}
