package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

/**
 * Posts a StringPairRequest built from a name and a path through the EventContext as a
 * BackgroundTask, and reports the outcome to a PostTaskListener. execute must come first: it
 * stores the listener, name and path and only then calls start, so run and the callbacks find them
 * set. Completion and cancellation both call taskFinished; only an exception reaches taskFailed.
 */
public class MessagePostTask extends BackgroundTask implements PostTask
{
    private final EventContext context;
    private PostTaskListener listener;
    private String name;
    private String path;

    public MessagePostTask(BackgroundTaskView view, EventContext context)
    {
        super(view);
        Assert.notNull(context);
        this.context = context;
    }

    public void execute(PostTaskListener listener, String name, String path)
    {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(path);
        this.path = path;
        // Called last, after every field run reads has been assigned.
        start();
    }

    @Override
    protected void run() throws Exception
    {
        context.post(new StringPairRequest(name, path));
    }

    @Override
    protected void taskCompleted()
    {
        listener.taskFinished(this);
    }

    @Override
    protected void taskCancelled()
    {
        listener.taskFinished(this);
    }

    @Override
    protected void taskError(Exception e)
    {
        listener.taskFailed(this, e);
    }
}
