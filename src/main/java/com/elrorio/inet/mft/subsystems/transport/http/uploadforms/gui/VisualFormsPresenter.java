package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

import java.util.ArrayList;
import java.util.Collection;

/** Edits the list of upload forms: adds, edits and deletes forms through the form presenter. */
public class VisualFormsPresenter implements FormsView.Listener, FormPresenter.Listener {

    private final FormsView view;
    private final FormPresenter formPresenter;
    private Form[] forms;

    public VisualFormsPresenter(FormsView view, FormPresenter formPresenter) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(formPresenter);
        this.formPresenter = formPresenter;
    }

    /**
     * Shows the forms for editing.
     *
     * @return the forms as edited, or the given ones where the user cancels
     */
    public Form[] editForms(Form[] forms) {
        this.forms = forms;
        view.setForms(forms);
        view.show(this);
        return this.forms;
    }

    public void onSubmit(FormsView view) {
        forms = view.getForms();
        view.hide();
    }

    public void onCancel(FormsView view) {
        view.hide();
    }

    public void onAdd(FormsView view) {
        Collection<String> names = new ArrayList<String>();
        Form[] current = view.getForms();
        for (int i = 0; i < current.length; i++) {
            names.add(current[i].getName());
        }
        formPresenter.newForm(names, this);
    }

    public void onEdit(FormsView view, Form form, int row) {
        formPresenter.editForm(form, this);
    }

    public void onDelete(FormsView view, Form form, int row) {
        try {
            view.confirmDeletion(form);
            view.delete(row);
        } catch (CancellationException e) {
            // the form stays
        }
    }

    public void onNewCompleted(FormPresenter presenter, Form form) {
        view.add(form);
    }

    public void onEditCompleted(FormPresenter presenter, Form form) {
        view.replace(form);
    }

    public void onCancelled(FormPresenter presenter) {
    }
}
