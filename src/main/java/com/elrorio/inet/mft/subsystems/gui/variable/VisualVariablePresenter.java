/*
 * Runs one variable selection through a VariableView and turns the view's submit and cancel
 * callbacks into completed and cancelled events for the caller. selectVariable stores the caller's
 * listener, fills the view and shows it with this presenter as the view's listener. Each callback
 * hides the view before notifying the caller. Only one caller listener is held, and each
 * selectVariable call replaces it.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class VisualVariablePresenter implements VariablePresenter, VariableView.Listener {

                                private final VariableView view;

                                private VariablePresenter.Listener listener;

                                public VisualVariablePresenter(VariableView view) {

                                                                Assert.notNull(view);

                                                                this.view = view;

                }

                                /**
                                 * When the view is a VariableDialog, show blocks until the dialog
                                 * is disposed, so the caller's listener is notified before this
                                 * method returns.
                                 */
                                public void selectVariable(VariablePresenter.Listener listener, String... variables) {

                                                                boolean flag = VariableDialog.flag;

                                                                Assert.notNull(listener);

                                                                this.listener = listener;

                                                                view.setVariables(variables);

                                                                view.show(this);

                                                                if (AbstractEvent.counter != 0) {
                                                                                VariableDialog.flag = !flag;
                                                                }
                               
                }

                                public void onSubmit(VariableView view, String variable) {

                                                                // The view passed to the callback is hidden, not the
                                                                // field, and this happens before the caller is told.
                                                                view.hide();

                                                                listener.onCompleted(this, variable);
                               
                }

                                public void onCancel(VariableView view) {

                                                                view.hide();

                                                                listener.onCancelled(this);
                               
                }
}
