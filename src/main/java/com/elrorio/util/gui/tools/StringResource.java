package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;

/**
 * A text looked up by its resource key through the event context (with a {@link GetStringRequest}).
 * Where no handler answers, or there is no context, the text is the key itself.
 */
public class StringResource {

    private final EventContext context;
    private final String key;
    private final Object[] arguments;

    public StringResource(EventContext context, String key) {
        this(context, key, (Object[]) null);
    }

    public StringResource(EventContext context, String key, Object... arguments) {
        this.context = context;
        this.key = key;
        this.arguments = arguments;
    }

    /**
     * @param arguments the values to put into the text's {@link MessageFormat} placeholders
     * @return the text with the arguments filled in
     */
    public String toString(Object... arguments) {
        String text = lookUp();
        if (arguments == null || arguments.length == 0 || text == null) {
            return text;
        }
        return MessageFormat.format(text, arguments);
    }

    public String toString() {
        return toString(arguments);
    }

    private String lookUp() {
        if (context == null || key == null) {
            return key;
        }
        String value = new GetStringRequest(context, key).fire().getValue();
        return value != null ? value : key;
    }
}
