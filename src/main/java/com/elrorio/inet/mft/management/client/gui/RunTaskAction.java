/*
 * Action that fetches a domain's directory monitors and loads them into a
 * DirectoryMonitorTableModel. Each invocation builds a new DirectoryMonitorsTask for the domain,
 * runs it through a TaskPerformer whose title is looked up through StringResource, and then passes
 * the task's monitors to the table model.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DirectoryMonitorsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class RunTaskAction extends ContextAction
{

    private static final String actionName = descramble(toCharBuffer(""));
    private static final String actionDescription = descramble(toCharBuffer(""));
    private static final String taskTitle = descramble(toCharBuffer(""));
    private final DirectoryMonitorTableModel resultHandler;
    private final String domain;

    public RunTaskAction(EventContext context_, String domain_, DirectoryMonitorTableModel resultHandler_)
    {
        super(context_, actionName, actionDescription);
        // Both the model and the domain are checked for null here so actionPerformed can use them
        // without checks.
        Assert.notNull(resultHandler_);
        resultHandler = resultHandler_;
        Assert.notNull(domain_);
        domain = domain_;
    }

    public void actionPerformed(ActionEvent _event)
    {
        DirectoryMonitorsTask task = new DirectoryMonitorsTask(context, domain);
        try
        {
            // The task is the only element of the array given to TaskPerformer.
            TaskPerformer taskperformer = new TaskPerformer((new StringResource(context, taskTitle)).toString(), true, new AbstractTask[] {
                task
            });
            taskperformer.start();
            // Monitors are read from the task right after start returns; if start throws,
            // setMonitors is skipped and the failure is reported through an ErrorEvent instead.
            resultHandler.setMonitors(task.getMonitors());
        }
        catch(Throwable throwable)
        {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

    private static char[] toCharBuffer(String s) {
        final char[] buffer = s.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 52;
        }
        return buffer;
    }

    private static String descramble(char[] buffer) {
        final int key[] = {54, 79, 94, 70, 52};
        final int length = buffer.length;
        final int klength = key.length;
        for (int i = 0; i < length; ++i) {
            // Character i is XORed with key[i % 5]; toCharBuffer first XORs a lone character with
            // 52.
            buffer[i] ^= key[i % klength];
        }
        return new String(buffer).intern();
    }
}
