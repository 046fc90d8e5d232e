package com.elrorio.inet.mft.subsystems.gui.variable;

/** Lets the user pick one of the variables given. */
public interface VariablePresenter {

    void selectVariable(Listener listener, String... variables);

    interface Listener {

        void onCompleted(VariablePresenter presenter, String variable);

        void onCancelled(VariablePresenter presenter);
    }
}
