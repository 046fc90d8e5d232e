package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.actions.SystemOutAction;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import com.elrorio.util.workflow.ConstantExpression;

import java.nio.file.Path;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The trigger job. The factory the server creates stops at once: the names of the methods its
 * attribute context reads are hidden strings.
 */
class TriggerServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void theFactoryStopsAtTheHiddenMethodNamesOfItsAttributeContext() {
        Throwable error = assertThrows(ExceptionInInitializerError.class, () -> new TriggerServiceFactory(
                new CommonEventContext(), "triggers",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString()))));
        assertInstanceOf(IllegalArgumentException.class, error.getCause());
        assertEquals(DynamicAttributeContextFactory.class.getName(), error.getCause().getStackTrace()[1].getClassName());
    }

    /** @return what firing an upload event in a domain with the trigger throws, or null */
    private Throwable upload(Object expression, boolean enabled) throws Exception {
        Domain domain = new Domain(new CommonEventContext(), "domain", "");
        ActionContext context = new ActionContext();
        context.setActionClass(SystemOutAction.class);
        Trigger trigger = new Trigger("upload", "", FileUploadEvent.class, new ConstantExpression(expression),
                new ActionContext[] {context}, true, enabled);
        ValueFactory values = new CreatorsValueFactory(CollectionTools.map(new Class[] {String.class},
                CollectionTools.array(new CreatorsValueFactory.Creator[] {new CreatorsValueFactory.StringCreator()})));
        new TriggerService(domain, new PropertyContextFactory(String.class, long.class, boolean.class), values,
                Executors.newSingleThreadExecutor(), new Trigger[] {trigger}).start(domain);
        try {
            new FileUploadEvent(domain, null, null, null, 1, true).fire();
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    /**
     * The trigger service, put together as the factory would (the event's property values, the same
     * value creators): an event reaches only the enabled triggers whose expression holds; their
     * actions are then made, and every action stops there: the names in the property table of
     * AbstractAction are hidden strings.
     */
    @Test
    void anEventReachesTheMakingOfTheActionsOfTheEnabledTriggersWhoseExpressionHolds() throws Exception {
        assertNull(upload(Boolean.FALSE, true));
        assertNull(upload(Boolean.TRUE, false));
        Throwable error = upload(Boolean.TRUE, true);
        assertInstanceOf(LinkageError.class, error);
        assertEquals(TriggerService.class.getName(), findFrame(error, "createActions"));
    }

    private static String findFrame(Throwable error, String method) {
        for (StackTraceElement frame : error.getStackTrace()) {
            if (frame.getMethodName().equals(method)) {
                return frame.getClassName();
            }
        }
        return null;
    }
}
