/*
 * Holds an ordered, editable list of Command objects and a pause length, for subclasses that run
 * the commands against this task's state. A subclass calls execute for each command: prepare first
 * copies the task's model, name and channel onto the command, the command runs, and its messages
 * and error are then copied back into the task. pauseDelay sleeps between steps when a delay is
 * set.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCommandBatch extends AbstractTransferTask {

    public AbstractCommandBatch() {
        commands = new ArrayList();
        delay = 0L;
    }

    /**
     * The copy gets its own list holding the same Command instances, so adding or removing
     * commands on one batch leaves the other's list alone, while a change to a shared command
     * shows in both.
     */
    protected AbstractCommandBatch(AbstractCommandBatch abstractcommandbatch) {
        super(abstractcommandbatch);
        commands = new ArrayList(abstractcommandbatch.commands);
        delay = abstractcommandbatch.delay;
    }

    public void addCommand(Command command) {
        Assert.notNull(command);
        commands.add(command);
    }

    /**
     * Replaces the command at index i; an index outside 0..size-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void setCommand(Command command, int i) {
        Assert.notNull(command);
        commands.set(i, command);
    }

    /**
     * Removes only the first element equal to command; the separate name removeCommandAt keeps the
     * int overload from being chosen by accident.
     */
    public void removeCommand(Command command) {
        commands.remove(command);
    }

    public void removeCommandAt(int i) {
        commands.remove(i);
    }

    public void clearCommands() {
        commands.clear();
    }

    public long getDelay() {
        return delay;
    }

    /**
     * The delay is in milliseconds, as Thread.sleep takes it; Assert.greaterOrEqual checks it
     * against 0 before it is stored.
     */
    public void setDelay(long l) {
        Assert.greaterOrEqual(l, 0L, strings);
        delay = l;
    }

    protected void execute(Command command) {
        prepare(command);
        command.run();
        // Messages are copied only when non-null and non-empty, so a command that reports none
        // keeps an earlier command's messages, while error always takes the latest command's
        // value.
        if (command.getMessages() != null && command.getMessages().length() > 0) {
            messages = command.getMessages();
        }
        error = command.getError();
    }

    protected void prepare(Command command) {
        command.setModel(model);
        command.setName(name);
        command.setChannel(channel);
    }

    protected void pauseDelay() {
        // A zero delay skips Thread.sleep entirely.
        if (delay == 0L) {
            return;
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException _ex) {
        }
    }

    protected final List commands;
    protected long delay;
    private static final long serialVersionUID = 0L;
    private static final String strings = xorDecode(toXorChars(""));

    /**
     * toCharArray returns a fresh array, so only that copy changes; a one-character input is XORed
     * here with the same key that xorDecode uses for index 4.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by index modulo 5, e.g. index 7 gives 7 % 5
     * = 2, and the interned result lets equal strings share one instance.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
