package com.elrorio.util.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StringResourceTest {

    /** Answers from a table, as the applications answer from their resource bundle. */
    private static class TableHandler implements GetStringRequest.Handler {
        private final Map<String, String> table = new HashMap<String, String>();

        public void handle(GetStringRequest request) {
            if (table.containsKey(request.getCode())) {
                request.setValue(table.get(request.getCode()));
            }
        }
    }

    @Test
    void looksKeysUpThroughTheEnclosingContextAndFallsBackToTheKey() {
        CommonEventContext application = new CommonEventContext();
        TableHandler handler = new TableHandler();
        handler.table.put("k.count", "{0} accounts in {1}");
        application.bind(GetStringRequest.class, handler);
        EventContext panel = new CommonEventContext("panel", application);

        assertEquals("3 accounts in d1", new StringResource(panel, "k.count", 3, "d1").toString());
        assertEquals("7 accounts in d2", new StringResource(panel, "k.count").toString(7, "d2"));
        assertEquals("k.unknown", new StringResource(panel, "k.unknown").toString());
        assertEquals("k.count", new StringResource(null, "k.count").toString());
    }
}
