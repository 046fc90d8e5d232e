package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;

import java.util.Collection;

/** Makes a new element of an upload form or edits one. */
public interface ElementPresenter {

    /** @param elements the names the new element may not take */
    void newElement(Collection<String> elements, Listener listener);

    void editElement(FormElement element, Listener listener);

    interface Listener {

        void onNewCompleted(ElementPresenter presenter, FormElement element);

        void onEditCompleted(ElementPresenter presenter, FormElement element);

        void onCancelled(ElementPresenter presenter);
    }
}
