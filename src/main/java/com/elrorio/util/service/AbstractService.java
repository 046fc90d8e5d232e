/*
 * Manages a service lifecycle with three states, STOPPED, STARTED and DISPOSED, and every public
 * transition holds the instance lock. start stores the context, runs the actualStart hook and sets
 * STARTED only if the hook returns normally. stop and dispose set the new state first and then
 * call their hooks, so subclasses override actualStart, actualStop and actualDispose rather than
 * the public methods. dispose stops a started service first, and a disposed service can never be
 * started again. Exception and toString text come from a static table built at class load by XOR
 * decoding.
 */
package com.elrorio.util.service;

import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractService<T> implements Service<T> {
    
    protected State state = State.STOPPED;

    protected T context;

    protected AbstractService() {
        // Do nothing
    }

    public synchronized boolean isStarted() {
        return state == State.STARTED;
    }
    
    /**
     * Throws ServiceException if the service is already started or disposed. Any exception from
     * actualStart is wrapped and the state is left unchanged, but context has already been
     * replaced by then. The return value is an unchecked cast to whatever service type the caller
     * assigns it to.
     */
    public synchronized <S extends Service<T>> S start(T context) throws ServiceException {
        assertNotStarted();
        assertNotDisposed();

        this.context = context;
        try {
            actualStart();
            state = State.STARTED;
        } catch (Exception e) {
            throw new ServiceException(messages[3], e);
        }
        // startCount grows only when AbstractEvent.counter is nonzero at this moment, so it does
        // not count every successful start.
        if (AbstractEvent.counter != 0) AbstractService.startCount += 1;
        return (S) this;
    }

    protected void actualStart() throws Exception {
        // nothing to do
    }
    
    /**
     * Stops the service provided it is in the <code>STARTED</code> state.
     * @return self as per the fluent interface idiom.
     */
    public synchronized <S extends Service<T>> S stop() {
        // Calling stop on a STOPPED or DISPOSED service returns at once without running
        // actualStop.
        if (!isStarted()) return (S) this;

        // The state is set before the hook runs, so isStarted already reports false inside
        // actualStop, and a runtime exception from the hook still leaves the service STOPPED.
        state = State.STOPPED;
        actualStop();
        return (S) this;
    }

    protected void actualStop() {
        // nothing to do
    }

    /**
     * Disposes the service.
     * If the service is <code>STARTED</code> when this method is invoked, it is stopped prior to the final
     * cleanup. If disposed already, nothing happens (idempotent call).
     *
     * @see #stop()
     */
    public synchronized void dispose() {
        if (state == State.DISPOSED) return;
        if (state == State.STARTED) stop();

        // DISPOSED is set before actualDispose runs, so a hook that throws cannot cause the
        // cleanup to run twice.
        state = State.DISPOSED;
        actualDispose();
    }

    protected void actualDispose() {
        // nothing to do
    }

    @Override
    public String toString() {
        return messages[2] + state + '}';
    }

    protected void assertNotStarted() throws ServiceException {
        if (isStarted()) {
            throw new ServiceException(messages[1]);
        }
    }

    protected void assertNotDisposed() throws ServiceException {
        if (state == State.DISPOSED) {
            throw new ServiceException(messages[0]);
        }
    }

    public static int startCount;

    /**
     * Indexes 0 to 3 serve assertNotDisposed, assertNotStarted, toString and the wrapping in
     * start, in that order. Each entry is built by toXorChars and then decodeStrings, and the
     * result is interned.
     */
    private static final String[] messages = {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };

    /**
     * Copies the string into a char array and XORs it with the fixed mask only when the array
     * holds exactly one char; longer and empty arrays pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char mask = 0x5;
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

    /**
     * XORs each char in place with getMask of its position, then builds and interns the string.
     * The input array is changed, not copied.
     */
    private static String decodeStrings(char[] data) {
        char[] strings = data;
        for (int i = 0; i < strings.length; i++) {
            strings[i] ^= getMask(i);
        }
        return new String(strings).intern();
    }

    /**
     * The mask repeats every five positions. For example, index 7 gives 7 % 5 = 2, so it takes the
     * case-2 mask.
     */
    private static char getMask(int i) {
        char mask;
        switch (i % 5) {
            case 0:
                mask = 81;
                break;
            case 1:
                mask = 8;
                break;
            case 2:
                mask = 28;
                break;
            case 3:
                mask = 90;
                break;
            default:
                mask = 5;
                break;
        }
        return mask;
    }
}
