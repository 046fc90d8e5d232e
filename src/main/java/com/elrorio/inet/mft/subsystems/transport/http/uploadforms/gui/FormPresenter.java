package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;

import java.util.Collection;

/** Makes a new upload form or edits one. */
public interface FormPresenter {

    /** @param existingForms the names the new form may not take */
    void newForm(Collection<String> existingForms, Listener listener);

    void editForm(Form form, Listener listener);

    interface Listener {

        void onNewCompleted(FormPresenter presenter, Form form);

        void onEditCompleted(FormPresenter presenter, Form form);

        void onCancelled(FormPresenter presenter);
    }
}
