/*
 * Edits the parameters of one workflow action class through a list of field editors. The editors
 * are built lazily: every public operation first calls applyChanges. On first use it creates an
 * instance of the action class, reads its property descriptors and builds one BuildFlags2 editor
 * per descriptor, stacking them in a vertical panel. getActionContext packs the editor values into
 * a new ActionContext, setActionContext copies named parameters back, and isCorrect verifies each
 * editor. Texts come from a static array filled at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ActionParametersPanel extends AbstractConfigurationPanel {
    /**
     * Title of the notification shown when verification fails in isCorrect.
     */
    private static final String errorTitle;
    private final Class actionClass;
    private final JPanel contentPanel;
    /**
     * Null until the first applyChanges call; after that it is non-null, which stops applyChanges
     * from building the editors again.
     */
    private BuildFlags2[] parameterFields;
    private final Logger logger;
    private static final String[] strings;

    static {

        // Ten entries, each made by decodeChars then decodeString. strings[0] and strings[9] are
        // BorderLayout constraints and strings[1] is the logger name.
        String[] str = new String[10];
        errorTitle = decodeString(decodeChars(""));
        str[0] = decodeString(decodeChars(""));
        str[1] = decodeString(decodeChars(""));
        str[2] = decodeString(decodeChars(""));
        str[3] = decodeString(decodeChars(""));
        str[4] = decodeString(decodeChars(""));
        str[5] = decodeString(decodeChars(""));
        str[6] = decodeString(decodeChars(""));
        str[7] = decodeString(decodeChars(""));
        str[8] = decodeString(decodeChars(""));
        str[9] = decodeString(decodeChars(""));
        strings = str;
    }

    public ActionParametersPanel(EventContext context, Class actionClass, boolean visible) {
        super(context, visible);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        setLayout(new BorderLayout());
        contentPanel = createContentPanel();
        add(new JScrollPane(contentPanel), strings[0]);
        logger = Logger.getLogger(strings[1]);
    }

    @Override
    public void applyChanges() {
        if (parameterFields == null) {
            parameterFields = readPropertyDescriptors();
            contentPanel.add(UITools.createVerticalPanel(parameterFields), strings[9]);
            invalidate();
        }
    }

    @Override
    public void discardChanges() {
        boolean suppressed = BuildFlags2.suppressFlag;
        // applyChanges first, so parameterFields is never null when the editors are reset.
        applyChanges();
        for (int i = 0; i < parameterFields.length; ++i) {
            BuildFlags2 parameterField = parameterFields[i];
            parameterField.reset();
            if (suppressed) {
                return;
            }
        }

    }

    @Override
    public ActionContext getActionContext() {
        boolean suppressed = BuildFlags2.suppressFlag;
        applyChanges();

        // A fresh ActionContext is built on each call from the editors' names and current values.
        ActionContext result = new ActionContext();
        result.setActionClass(actionClass);
        int i = 0;
        while (i < parameterFields.length) {
            BuildFlags2 field = parameterFields[i];
            result.setParameter(field.getName(), field.getValue());
            ++i;
            if (suppressed) {
                break;
            }
        }
        return result;
    }

    @Override
    public void setActionContext(final ActionContext actionContext) {
        boolean suppressed = BuildFlags2.suppressFlag;
        applyChanges();
        // Fails through Assert when the context belongs to another action class, with strings[6]
        // as the message.
        Assert.areEqual(actionContext.getActionClass(), actionClass, strings[6]);
        String[] parameters = actionContext.getParameters();
        int i = 0;
        while (i < parameters.length) {
            String name = parameters[i];
            BuildFlags2 field = findField(name);
            // Parameters with no matching editor are ignored, and editors with no matching
            // parameter keep their current value.
            if (field != null) {
                field.setValue(actionContext.getParameter(name));
            }
            ++i;
            if (suppressed) {
                break;
            }
        }
    }

    public boolean isCorrect() {
        boolean suppressed = BuildFlags2.suppressFlag;
        applyChanges();
        // The first editor whose verify throws ends the loop. Its message is shown in a
        // notification titled errorTitle, and the method returns false.
        try {
            int i = 0;
            while (i < parameterFields.length) {
                BuildFlags2 field = parameterFields[i];
                field.verify();
                ++i;
                if (suppressed) {
                    break;
                }
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
        }
        return false;
    }

    @Override
    public String toString() {
        String fullName = actionClass.getName();
        int dotIndex = fullName.lastIndexOf("");
        String shortName = fullName.substring(dotIndex + 1);
        // Two regex replacements run in order on the simple class name, so the second one sees the
        // output of the first.
        return shortName.replaceAll(strings[5], strings[3]).replaceAll(strings[4], strings[2]);
    }

    private BuildFlags2[] readPropertyDescriptors() {
        boolean suppressed = BuildFlags2.suppressFlag;
        PropertyDescriptor[] properties = getPropertyDescriptors();
        List list = new ArrayList();
        int i = 0;
        while (i < properties.length) {
            PropertyDescriptor property = properties[i];
            try {
                // When building an editor throws HandleException, a warning is logged and that
                // property is skipped, so the array can hold fewer editors than there are
                // descriptors.
                BuildFlags2 valueField = new FieldEditorBuilder(context, property).configure().build();
                list.add(valueField);
                updatePropertyState(property, valueField);
            } catch (HandleException e) {
                logger.log(Level.WARNING, strings[8] + property + strings[7]);
            }
            ++i;
            if (suppressed) {
                break;
            }
        }
        return (BuildFlags2[]) (BuildFlags2[]) list.toArray(new BuildFlags2[list.size()]);
    }

    private PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Needs a no-argument constructor on the action class. Any Exception, including a
            // failed cast to AbstractAction, or a null result gives an empty array, so the panel
            // shows no fields.
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            PropertyDescriptor[] properties = action.getPropertyDescriptors();
            return properties != null ? properties : new PropertyDescriptor[0];
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    private JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(UITools.createRecommendedBorder());
        return contentPanel;
    }

    /**
     * Linear search by editor name that returns the first match, or null when none matches.
     */
    private BuildFlags2 findField(String name) {
        boolean suppressed = BuildFlags2.suppressFlag;

        int i = 0;

        while (i < parameterFields.length) {
            BuildFlags2 field = parameterFields[i];
            if (field.getName().equals(name)) {
                return field;
            }
            ++i;
            if (suppressed) {
                break;
            }
        }

        return null;
    }

    /**
     * Only a one-character string is changed, by XOR with 83; others pass through unchanged.
     */
    private static char[] decodeChars(String encoded) {
        char[] decrypted = encoded.toCharArray();
        int n = decrypted.length;
        if (n == 1) {
            decrypted[0] ^= 83;
        }

        return decrypted;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5 (11, 17, 16, 98, 83). For
     * example, index 3 uses the key 98. The result is interned.
     */
    private static String decodeString(char[] encrypted) {

        int n = encrypted.length;
        char z;

        for (int i = 0; n > i; ++i) {
            char c = encrypted[i];
            switch (i % 5) {
                case 0:
                    z = 11;
                    break;
                case 1:
                    z = 17;
                    break;
                case 2:
                    z = 16;
                    break;
                case 3:
                    z = 98;
                    break;
                default:
                    z = 83;
            }
            encrypted[i] = (char) (c ^ z);
        }

        return new String(encrypted).intern();
    }
}
