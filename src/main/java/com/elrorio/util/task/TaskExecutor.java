package com.elrorio.util.task;

/** Runs tasks in the background. */
public interface TaskExecutor {

    /** Runs the task (unless the executor is stopped). */
    void addTask(AbstractTask task);

    /** Accepts tasks again after {@link #stop()}. */
    void start();

    /** Cancels the running tasks and accepts no more. */
    void stop();
}
