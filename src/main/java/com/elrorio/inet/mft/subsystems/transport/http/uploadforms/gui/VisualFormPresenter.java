/*
 * Drives a dialog for creating or editing an upload form. newForm or editForm fills the FormView
 * with blank or existing values and shows it with this presenter as its listener. The view then
 * calls back on submit, cancel, add, edit or delete. Adding and editing elements is passed to the
 * ElementPresenter, whose completion callbacks insert or replace rows in the view. On submit the
 * fields are validated, a Form is built from the view, the view is hidden, and the caller's
 * listener gets a new or edit completion depending on which of newForm or editForm ran last.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.management.client.gui.BuildFlags;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;

public class VisualFormPresenter implements
    FormPresenter, FormView.Listener, ElementPresenter.Listener {

  private final FormView view;
  private final ElementPresenter elementPresenter;
  private final EventContext context;
  private final String domainName;
  /**
   * Caller's listener for the current dialog, set by newForm or editForm; onSubmit and onCancel
   * use it, so one of those two must run before the view calls back.
   */
  private FormPresenter.Listener listener;
  /**
   * True while an existing form is being edited; it picks the completion callback in onSubmit and
   * turns off the duplicate-name check in validate.
   */
  private boolean edit;
  /**
   * Names already in use, checked on submit only for new forms; editForm leaves whatever value was
   * here before.
   */
  private Collection<String> existingForms;


  public VisualFormPresenter(FormView view,
      ElementPresenter elementPresenter, EventContext context,
      final String domainName) {
    Assert.notNull(view);
    this.view = view;
    Assert.notNull(elementPresenter);
    this.elementPresenter = elementPresenter;
    this.context = context;
    this.domainName = domainName;
    // Starts empty so validate always has a collection to query.
    existingForms = CollectionTools.newLinkedList();
  }

  public void newForm(Collection<String> existingForms,
      FormPresenter.Listener listener) {
    this.existingForms = existingForms;
    this.listener = listener;

    edit = false;

    // A new form starts blank with an editable name, batch mode on, no group selected and no
    // elements.
    view.setName("");
    view.setNameEditable(true);

    view.setDescription("");
    view.setBatch(true);
    String[] groups = getGroups();
    view.setGroups(groups);
    view.setGroup(null);
    view.setEnabled (true);

    view.setElements(new FormElement[0]);

    view.setNew(true);
    view.show(this);
  }

  public void editForm(Form form, FormPresenter.Listener listener) {
    this.listener = listener;

    edit = true;

    view.setName(form.getName());
    // An existing form's name is shown but locked, which is why validate skips the duplicate check
    // in edit mode.
    view.setNameEditable(false);

    view.setDescription(form.getDescription());
    view.setBatch(form.isBatch());
    String[] groups = getGroups();
    view.setGroups(groups);
    view.setGroup(form.getGroup());
    view.setEnabled (form.isEnabled());

    view.setElements(form.getElements());

    view.setNew(false);
    view.show(this);
  }

  /*
   INVOKED FROM FormView
   */
  public void onSubmit(FormView view) {
    if (!validate(view)) {
      return;
    }

    Form form = new Form(
        view.getName(), view.getDescriptiron(), view.getEnabled(), view.getBatch (), view.getGroup(), view.getElements()
    );

    // Validation failures return above and leave the dialog open for correction; only a valid form
    // hides the view before the listener is told.
    this.view.hide();

    if (edit) {
      listener.onEditCompleted (this, form);
      return;
    }

    listener.onNewCompleted (this, form);
  }

  /*
   INVOKED FROM FormView
   */
  public void onCancel(FormView view) {
    this.view.hide();

    listener.onCancelled (this);
  }

  /*
   INVOKED FROM FormView
   */
  public void onAdd(FormView view) {
    // Passes the names of the elements currently listed in the view, gathered by existingElements.
    elementPresenter.newElement(existingElements(), this);
  }

  /*
   INVOKED FROM FormView
   */
  public void onEdit(FormView view, FormElement formElement, int i) {
    // The row index is not passed on; the edited element comes back through onEditCompleted, which
    // asks the view to replace it.
    elementPresenter.editElement(formElement, this);
  }

  /*
   INVOKED FROM FormView
   */
  public void onDelete(FormView view, FormElement formElement, int i) {
    try {
      // confirmDeletion signals refusal by throwing CancellationException, which the empty catch
      // absorbs and the row stays; otherwise row i is removed.
      view.confirmDeletion(formElement);

      view.delete(i);

      return;
    }
    catch (CancellationException e) {
    }
  }

  /*
   INVOKED FROM ElementPresenter
   */
  public void onNewCompleted(ElementPresenter elementPresenter,
      FormElement formElement) {
    // Element results change only the view; the Form itself is built from the view's elements at
    // submit time.
    view.add(formElement);
  }

  /*
   INVOKED FROM ElementPresenter
   */
  public void onEditCompleted(ElementPresenter elementPresenter,
      FormElement formElement) {
    view.replace(formElement);
  }

  /*
   INVOKED FROM ElementPresenter
   */
  public void onCancelled(ElementPresenter elementPresenter) {
  }

  /**
   * Reads the group names for the domain from BuildFlags with the event context and upper-cases
   * each, so a group named "finance" is offered as "FINANCE".
   */
  private String[] getGroups() {
    Collection groups = Algorithms.copy (
        TransformIterator.iterator (
            BuildFlags.groupNames (domainName, context),
            new UnaryFunction() {

              // UnaryFunction implementation

              public Object evaluate(Object object) {
                String group = (String) object;
                return group.toUpperCase();
              }
            }
        )
    );

    return (String[]) groups.toArray(new String[groups.size()]);
  }

  private boolean validate(FormView view) {
    // Rejects empty or whitespace-only names: "   " trims to length 0.
    if (view.getName().trim().length() == 0) {
      view.showBadNameError();
      return false;
    }

    // The duplicate check compares the untrimmed name exactly, so " a" does not match an existing
    // "a".
    if (!edit && existingForms.contains(view.getName())) {
      view.showNameExistsError(view.getName());
      return false;
    }

    return true;
  }

  /**
   * Collects the names of the view's elements in order into a new linked list.
   */
  private Collection<String> existingElements() {
    FormElement[] elements = view.getElements();
    Collection<String> result = CollectionTools.newLinkedList ();
    for (FormElement element : elements) {
      result.add (element.getName());
    }
    return result;
  }
}
