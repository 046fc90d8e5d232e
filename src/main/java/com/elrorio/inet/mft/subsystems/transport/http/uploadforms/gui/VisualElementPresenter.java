/*
 * Drives a dialog for creating or editing one upload-form element. It fills an ElementView, waits
 * for the view's submit or cancel, validates the input, builds the element and reports the outcome
 * to its Listener. Element types use double dispatch: editElement() calls accept() on the element,
 * and the matching visit() writes the type and value into the view. The edit flag and the name
 * collection set by newElement() decide validation and which completion callback fires. The type
 * constants in TYPES, the visit methods and createElement() must stay matched, because the type
 * string is the only link between them.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.Collection;

public class VisualElementPresenter implements ElementPresenter, 
    ElementView.Listener,
    TextElement.Visitor,
    MemoElement.Visitor,
    DropdownElement.Visitor,
    MultiselectElement.Visitor,
    RadioElement.Visitor {
    /**
     * Type choices offered in the view, in display order.
     */
    private final String[] TYPES = new String[] {strings[5], strings[2], strings[1], strings[0], strings[4]};

    private final ElementView view;

    private Listener listener;
    /**
     * True from editElement() until the next newElement(); it skips the duplicate-name check and
     * selects onEditCompleted.
     */
    private boolean edit;

    /**
     * Names already in use, checked only when creating an element; starts as an empty list.
     */
    private Collection<String> existingElements;

    public VisualElementPresenter(ElementView view) {
        Assert.notNull(view);
        this.view = view;
        existingElements = CollectionTools.newLinkedList();
    }

    /**
     * Resets the view for a new element, with empty name and value and required set, and remembers
     * the given names for the duplicate check.
     */
    public void newElement(Collection<String> elements, Listener l) {
        this.existingElements = elements;
        this.listener = l;
        edit = false;
        view.setName("");
        view.setTypes(TYPES);
        view.setValue("");
        view.setRequired(true);
        view.setNew(true);
        view.show(this);
    }

    /**
     * existingElements keeps its previous contents, since edits skip the name check. If any step
     * throws, an error naming the element's class is shown and the view is never opened.
     */
    public void editElement(FormElement e, Listener l) {
        this.listener = l;
        edit = true;
        try {
            view.setName(e.getName());
            view.setTypes(TYPES);
            view.setRequired(e.isRequired());
            view.setNew(false);
            e.accept(this);
            view.show(this);
        } catch (Exception ex) {
            view.showUnsupportedTypeError(e.getClass().getSimpleName());
        }
    }

    /**
     * Invalid input leaves the view open with an error shown. On success the view is hidden before
     * the listener is told about the element. An exception from building the element shows an
     * unsupported-type error instead.
     */
    public void onSubmit(ElementView view) {
        if (!validate(view)) {
            return;
        }
        try {
            final FormElement e = createElement(view);
            this.view.hide();
            if (edit) {
                listener.onEditCompleted(this, e);
            } else {
                listener.onNewCompleted(this, e);
            }
        } catch (Exception ex) {
            view.showUnsupportedTypeError(view.getType());
        }
    }

    /**
     * Hides the view first, then tells the listener; nothing is built.
     */
    public void onCancel(ElementView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    public ElementView visit(TextElement element) {
        view.setType(strings[5]);
        view.setValue(element.getValue());
        return view;
    }

    public ElementView visit(MemoElement element) {
        view.setType(strings[2]);
        view.setValue(element.getValue());
        return view;
    }

    /**
     * List values are joined into the single text the view edits, and createElement() splits that
     * text back into an array.
     */
    public ElementView visit(DropdownElement element) {
        view.setType(strings[1]);
        view.setValue(StringTools.combine("", element.getValues()));
        return view;
    }

    public ElementView visit(MultiselectElement element) {
        view.setType(strings[0]);
        view.setValue(StringTools.combine("", element.getValues()));
        return view;
    }

    public ElementView visit(RadioElement element) {
        view.setType(strings[4]);
        view.setValue(StringTools.combine("", element.getValues()));
        return view;
    }

    /**
     * A blank or whitespace-only name is rejected. When creating, a name is also rejected if it
     * exactly equals an existing one, compared without trimming.
     */
    private boolean validate(ElementView view) {
        if (view.getName().trim().length() == 0) {
            view.showBadNameError();
            return false;
        }
        if (!edit && existingElements.contains(view.getName())) {
            view.showNameExistsError(view.getName());
            return false;
        }
        return true;
    }

    /**
     * Matches the view's type against the constants used in TYPES and the visit methods. For
     * example, a type equal to strings[2] yields a MemoElement holding the raw text, while the
     * three list types split the text. An unmatched type throws, and onSubmit() reports it.
     */
    private FormElement createElement(ElementView view) throws Exception {
        FormElement e;
        if (strings[5].equals(view.getType())) {
            e = new TextElement(view.getName(), view.getValue(), view.getRequired());
        } else if (strings[2].equals(view.getType())) {
            e = new MemoElement(view.getName(), view.getValue(), view.getRequired());
        } else if (strings[1].equals(view.getType())) {
            e = new DropdownElement(view.getName(), view.getValue().split(""), view.getRequired());
        } else if (strings[0].equals(view.getType())) {
            e = new MultiselectElement(view.getName(), view.getValue().split(""), view.getRequired());
        } else if (strings[4].equals(view.getType())) {
            e = new RadioElement(view.getName(), view.getValue().split(""), view.getRequired());
        } else {
            throw new Exception(strings[3]);
        }
        return e;
    }

    private static final String[] strings = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };

    // XORs each character with a repeating five-value key.
    static private String decodeStrings(char[] chars) {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 71;
                    break;
                case 1:
                    chars[i] ^= 90;
                    break;
                case 2:
                    chars[i] ^= 24;
                    break;
                case 3:
                    chars[i] ^= 115;
                    break;
                default:
                    chars[i] ^= 38;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A one-character input gets an extra XOR with 38, the value decodeStrings applies at key
     * position 4.
     */
    static private char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }
}
