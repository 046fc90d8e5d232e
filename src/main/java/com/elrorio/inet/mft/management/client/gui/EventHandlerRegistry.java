/*
 * Maps event classes to configuration panel classes. When a service event asks for a panel, it
 * builds one by reflection and passes it back through the event. An event class with no registered
 * panel gets a generic ActionParametersPanel. The action flag given to either kind of panel is
 * false only when the event's trigger class is LogUpdatedEvent. Each dispatch reads the current
 * map, so register and unregister take effect on the next event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventHandlerRegistry implements Destroyable, ServiceEvent.Handler {
    private final EventContext context;
    /**
     * Keys are event classes and values are panel classes. Registering the same event class again
     * replaces the earlier panel class.
     */
    private final Map handlerMap;
    private final Logger logger;
    private static final String messages[] = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public EventHandlerRegistry(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        handlerMap = new HashMap();
        logger = Logger.getLogger(messages[1]);
        this.context.bind(ServiceEvent.class, this);
    }

    public void register(Class eventClass, Class panelClass) {
        Assert.notNull(eventClass);
        Assert.notNull(panelClass);
        handlerMap.put(eventClass, panelClass);
    }

    public void unregister(Class eventClass) {
        handlerMap.remove(eventClass);
    }

    public void dispatch(ServiceEvent event) {
        Class eventClass = event.getEventClass();
        // A null result means no panel is registered, which selects the fallback below.
        Class panelClass = (Class) handlerMap.get(eventClass);

        boolean action = (event.getTriggerClass() != LogUpdatedEvent.class);
        if (panelClass == null) {
            event.setPanel(new ActionParametersPanel(context, eventClass, action));
            return;
        }

        try {
            // A registered panel class needs a public constructor taking exactly (EventContext,
            // boolean), with a primitive boolean, and must extend AbstractConfigurationPanel.
            // Otherwise getConstructor or the cast throws.
            Constructor constructor = panelClass.getConstructor(new Class[]{EventContext.class, boolean.class});
            AbstractConfigurationPanel configurationPanel = (AbstractConfigurationPanel) constructor.newInstance(new Object[]{context, Boolean.valueOf(action)});
            event.setPanel(configurationPanel);
        } catch (Exception e) {
            // Reflection failures, including a ClassCastException or an exception from the
            // constructor wrapped in InvocationTargetException, are only logged at WARNING. The
            // event then gets no panel. Errors that are not Exceptions propagate.
            logger.log(Level.WARNING, messages[0], e);
        }
    }

    public void destroy() {
        context.unbind(ServiceEvent.class, this);
    }

    /**
     * A one-character input gets an extra XOR with 58 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 58);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String xorDecode(char chars[]) {
        // Positions 0 to 4 (mod 5) use keys 21, 76, 102, 30 and 58. For example, index 9 gives 9 %
        // 5 = 4, so the key is 58.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 58;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
