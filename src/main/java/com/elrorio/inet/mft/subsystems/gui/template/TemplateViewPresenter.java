/*
 * Drives a TemplateView through one blocking show cycle. createTemplate and editTemplate reset the
 * view's fields, with editTemplate also filling them from an existing template. Each then shows
 * the view with this object as listener and, once it closes, either throws CancellationException
 * or returns the view's template. While the view is open, this class answers its callbacks: it
 * closes the view on submit or cancel, toggles the owner combo box and echoes key-list selections
 * back. Adding a variable opens a separate selector, whose completion inserts the decorated
 * variable name into the view.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;

public class TemplateViewPresenter
        implements TemplatePresenter,
                   TemplateView.Listener,
                   VariablePresenter.Listener {

    private final TemplateView view;
    private final VariablePresenter variablePresenter;

    public TemplateViewPresenter(TemplateView view) {
        Assert.notNull(view);
        this.view = view;
        // A single selector is created per presenter and reused for every add-variable request.
        this.variablePresenter = new VisualVariablePresenter(new VariableDialog());
    }

    @Override
    public AccountTemplate createTemplate()
            throws CancellationException {
        clearView();
        // Blocks until onSubmit or onCancel hides the view, so isCancelled already holds the
        // user's choice when it is checked.
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancellationException();
        }
        return view.getTemplate();
    }

    @Override
    public AccountTemplate editTemplate(AccountTemplate template)
            throws CancellationException {
        int flag = TemplateDialog.eventCounter;
        // clearView runs first, so fields the template leaves unset, such as a null phone, come
        // out empty instead of keeping values from the previous session.
        clearView();
        setTemplate(template);
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancellationException();
        }
        AccountTemplate result = view.getTemplate();
        if (AbstractEvent.counter != 0) {
            flag++;
            TemplateDialog.eventCounter = flag;
        }
        return result;
    }

    @Override
    public void onSubmit(TemplateView view) {
        // The flag is written before setUnvisible, because hiding the modal view lets the blocked
        // createTemplate or editTemplate call resume and read it.
        view.setCancelled(false);
        view.setUnvisible();
    }

    @Override
    public void onCancel(TemplateView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }

    @Override
    public void onAddVariable(TemplateView view) {
        variablePresenter.selectVariable(this, Variables.TEMPLATE_VARIABLES);
    }

    @Override
    public void onOwnerSelected(TemplateView view, boolean owner) {
        view.setOwnerEnabled(owner);
    }

    @Override
    public void onKeyListElementChanged(TemplateView view, int selectedIndex) {
        view.selectKeyListElement(selectedIndex);
    }

    @Override
    public void onCompleted(VariablePresenter requester, String variableName) {
        // Variables.decorate wraps the bare name before the view inserts it into the remembered
        // text field.
        view.addVariable(Variables.decorate(variableName));
    }

    @Override
    public void onCancelled(VariablePresenter requester) {
    }

    private void clearView() {
        view.setName("");
        view.setUsername("");
        // If the owner box was checked, unchecking it fires the view's item listener, which calls
        // onOwnerSelected.
        view.setOwnerSelected(false);
        view.setOwnerEnabled(false);
        view.setBindedKeys(new String[0]);
        view.setEmailAddress("");
        view.setPhoneCode("");
        view.setPhoneNumber("");
    }

    private void setTemplate(AccountTemplate template) {
        view.setName(template.getName());
        view.setUsername(template.getUsername());
        view.setOwner(template.getOwner());
        view.setBindedKeys(template.getBindedKeys());
        view.setEmailAddress(template.getEmailAddress());
        if (template.getPhone() != null) {
            view.setPhoneCode(template.getPhone().getCode());
            view.setPhoneNumber(template.getPhone().getNumber());
        }
    }
}
