package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;

/** Lists the upload forms of a domain's web service. */
public interface FormsView {

    void show(Listener listener);

    void hide();

    void add(Form form);

    void replace(Form form);

    void delete(int row);

    void confirmDeletion(Form form) throws CancellationException;

    Form[] getForms();

    void setForms(Form[] forms);

    interface Listener {

        void onSubmit(FormsView view);

        void onCancel(FormsView view);

        void onAdd(FormsView view);

        void onEdit(FormsView view, Form form, int row);

        void onDelete(FormsView view, Form form, int row);
    }
}
