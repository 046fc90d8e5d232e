package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;

/** Edits an upload form: its name, description, group and elements. */
public interface FormView {

    void show(Listener listener);

    void hide();

    void setNew(boolean isNew);

    String getName();

    void setName(String name);

    void setNameEditable(boolean editable);

    boolean getEnabled();

    void setEnabled(boolean enabled);

    String getDescriptiron();

    void setDescription(String description);

    boolean getBatch();

    void setBatch(boolean batch);

    String getGroup();

    void setGroup(String group);

    void setGroups(String[] groups);

    void add(FormElement element);

    void replace(FormElement element);

    void delete(int position);

    FormElement[] getElements();

    void setElements(FormElement[] elements);

    void confirmDeletion(FormElement element) throws CancellationException;

    void showBadNameError();

    void showNameExistsError(String name);

    interface Listener {

        void onSubmit(FormView view);

        void onCancel(FormView view);

        void onAdd(FormView view);

        void onEdit(FormView view, FormElement element, int position);

        void onDelete(FormView view, FormElement element, int position);
    }
}
