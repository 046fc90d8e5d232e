package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.StringPairRequestHandler;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerAction;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the triggers of a domain: when an event of a trigger's class is raised in the domain and
 * the trigger's expression, evaluated with the event's variables, is true, the trigger's actions
 * are set up from their contexts (with the event's variables put into their properties) and run
 * on the executor.
 */
public class TriggerService extends AbstractService<EventContext> implements StringPairRequestHandler {
    private final EventContext domain;
    private final ExpressionContextFactory expressionContextFactory;
    private final ValueFactory valueFactory;
    private final ExecutorService executorService;
    private final Trigger[] triggers;
    private final Map<Class, EventHandler> handlers = new LinkedHashMap<Class, EventHandler>();
    private final Logger logger = Logger.getLogger(TriggerService.class.getName());

    public TriggerService(EventContext domain, ExpressionContextFactory expressionContextFactory,
                          ValueFactory valueFactory, ExecutorService executorService, Trigger[] triggers) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(expressionContextFactory);
        this.expressionContextFactory = expressionContextFactory;
        Assert.notNull(valueFactory);
        this.valueFactory = valueFactory;
        Assert.notNull(executorService);
        this.executorService = executorService;
        Assert.notNull(triggers);
        this.triggers = triggers;
    }

    public Trigger[] getTriggers() {
        return triggers;
    }

    /**
     * Runs the actions of the enabled triggers of the event's class whose expression is true for
     * the event.
     */
    public void onEvent(Object event) {
        List<Pair<Trigger, List<TriggerAction>>> entries = new ArrayList<Pair<Trigger, List<TriggerAction>>>();
        for (Trigger trigger : triggers) {
            if (!trigger.isEnabled() || trigger.getEventClass() == null || !trigger.getEventClass().isInstance(event)) {
                continue;
            }
            try {
                ExpressionContext expressionContext = expressionContextFactory.create(event);
                if (Boolean.TRUE.equals(trigger.getExpression().evaluate(expressionContext))) {
                    entries.add(Pair.pair(trigger, createActions(trigger, expressionContext)));
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, trigger.getName(), e);
            }
        }
        if (!entries.isEmpty()) {
            executorService.execute(new ActionsTask(domain, entries));
        }
    }

    /**
     * Runs the actions of the trigger the request names (its second string; the first names the
     * domain), whatever its event and expression: the management client's "run a trigger".
     *
     * @return false where the domain has no trigger of that name
     */
    public boolean handle(StringPairRequest request, EventContext context) throws Request.RequestException {
        for (Trigger trigger : triggers) {
            if (trigger.getName().equals(request.getSecond())) {
                try {
                    List<TriggerAction> actions = createActions(trigger, expressionContextFactory.create(request));
                    executorService.execute(new ActionsTask(domain, Collections.singletonList(Pair.pair(trigger, actions))));
                    return true;
                } catch (Exception e) {
                    throw new Request.RequestException(request, e);
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "TriggerService{" + domain + ", " + Arrays.asList(triggers) + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        domain.attach(this, StringPairRequest.class);
        for (Trigger trigger : triggers) {
            Class eventClass = trigger.getEventClass();
            if (eventClass != null && !handlers.containsKey(eventClass)) {
                EventHandler handler = createHandler(eventClass);
                handlers.put(eventClass, handler);
                domain.bind(eventClass, handler);
            }
        }
    }

    @Override
    protected void actualStop() {
        domain.detach(this, StringPairRequest.class);
        for (Map.Entry<Class, EventHandler> entry : handlers.entrySet()) {
            domain.unbind(entry.getKey(), entry.getValue());
        }
        handlers.clear();
    }

    private List<TriggerAction> createActions(Trigger trigger, ExpressionContext expressionContext) throws Exception {
        List<TriggerAction> actions = new ArrayList<TriggerAction>();
        for (ActionContext actionContext : trigger.getContexts()) {
            TriggerAction action = (TriggerAction) actionContext.getActionClass().newInstance();
            for (String name : actionContext.getParameters()) {
                setProperty(action, name, actionContext.getParameter(name), expressionContext);
            }
            actions.add(action);
        }
        return actions;
    }

    private void setProperty(Object action, String name, String text, ExpressionContext expressionContext) throws Exception {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : action.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                Class type = method.getParameterTypes()[0];
                method.invoke(action, valueFactory.create(type, text != null ? text : "", expressionContext));
                return;
            }
        }
        throw new NoSuchMethodException(action.getClass().getName() + '.' + setter);
    }

    /**
     * A handler of the event class: it implements the handler interfaces the event class and its
     * superclasses declare, and passes every event it is given to {@link #onEvent}.
     */
    private EventHandler createHandler(final Class eventClass) {
        Set<Class> interfaces = new LinkedHashSet<Class>();
        interfaces.add(EventHandler.class);
        for (Class c = eventClass; c != null; c = c.getSuperclass()) {
            for (Class member : c.getDeclaredClasses()) {
                if (member.isInterface() && EventHandler.class.isAssignableFrom(member)) {
                    interfaces.add(member);
                }
            }
        }
        return (EventHandler) Proxy.newProxyInstance(eventClass.getClassLoader(),
                interfaces.toArray(new Class[interfaces.size()]), new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return "equals".equals(method.getName()) ? proxy == args[0]
                                    : "hashCode".equals(method.getName()) ? (Object) System.identityHashCode(proxy)
                                    : TriggerService.this + "-handler";
                        }
                        if (args != null && args.length == 1 && eventClass.isInstance(args[0])) {
                            onEvent(args[0]);
                        }
                        Class returnType = method.getReturnType();
                        return returnType == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }
}
