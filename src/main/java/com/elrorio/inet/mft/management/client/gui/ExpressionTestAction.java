/*
 * Runs a test of the expression currently in an ExpressionPanel against a set of object
 * properties. Until setProperties has been called with a non-null collection, triggering the
 * action does nothing. Each run reads the current expression from the panel, so edits made since
 * the last run are included, and passes it with the properties to a new
 * VisualExpressionTestPresenter built on a new ExpressionTestDialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.triggers.gui.ExpressionTestDialog;
import com.elrorio.inet.mft.subsystems.triggers.gui.VisualExpressionTestPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;

final class ExpressionTestAction extends ContextAction {

    private static final String actionName = decostr(toCharBuffer(""));
    private static final String actionDescription = decostr(toCharBuffer(""));

    private ExpressionPanel provider;
    /**
     * Stays null until setProperties is called; the action uses it as a guard to do nothing.
     */
    private Collection<ObjectProperty> properties;

    public ExpressionTestAction(EventContext context, ExpressionPanel provider) {
        super(context, actionName, actionDescription);
        Assert.notNull(provider);
        this.provider = provider;
    }

    /**
     * Replaces the whole collection; passing null turns the action back into a no-op.
     */
    public void setProperties(Collection<ObjectProperty> properties) {
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent e) {
        if (properties == null) return;
        UnaryFunction expression = provider.getExpression();
        new VisualExpressionTestPresenter(new ExpressionTestDialog()).testExpression(expression, properties);
    }

    // Decodes the obfuscated string constants.
    private static char[] toCharBuffer(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        // Only single-character inputs receive this extra XOR before decostr runs.
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x21);
        return _buff;
    }

    private static String decostr(char[] _buff) {
        int _key = 0;
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            // The key cycles through five values, chosen by character index modulo 5.
            switch (i % 5) {
                case 0:
                    _key = 0x37;
                    break;
                case 1:
                    _key = 0x27;
                    break;
                case 2:
                    _key = 0x43;
                    break;
                case 3:
                    _key = 0x25;
                    break;
                default:
                    _key = 0x21;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        return new String(_buff).intern();
    }
}
