package com.elrorio.util;

/**
 * Thread pool.
 * Defines a set of worker threads. Whenever a task (X) is requested to be executed,
 * the pool takes an idle worker thread and lets it execute X. If no worker is idle,
 * the caller waits until one becomes free.
 * @see PoolWorker
 */
public final class ThreadPool {

	// amount of time to wait to allow a thread to terminate
	private static final int STOP_WAIT_TIME = 250;

	private final ObjectFIFO idleWorkers;
	private final PoolWorker[] workers;
	private static final String ERROR_MESSAGE = decodeString(decodeChars(""));
	
	/**
	 * Constructor for a pool of threads.
     * @param capacity capacity
	 */
	public ThreadPool(int capacity){
		Assert.greater(capacity, 0L, ERROR_MESSAGE);

		idleWorkers = new ObjectFIFO(capacity);
		workers = new PoolWorker[capacity];

		for(int i = 0; i < workers.length; i++){
			workers[i] = new PoolWorker(idleWorkers);
		}
	}

	/**
	 * Returns the maximum number of workers in the thread pool of the thread pool.
	 * @return Maximum number of workers possible in the thread pool.
	 */
	public int getCapacity() {
		return workers.length;
	}
	
	/**
	 * Returns true if all threads are occupied.
     * @return busy
	 */
	public boolean isBusy() {
		return this.idleWorkers.isEmpty();
	}

	/**
	 * Executes the specified task.
	 * @param task Task, which should be executed.
	 */
	public void execute(Runnable task) throws InterruptedException{
		// wait for an idle worker and gets it
		PoolWorker worker = (PoolWorker) idleWorkers.remove();

		// invoke the requested task
		worker.process(task);
	}

	/**
	 * Stops idle workers.
	 */
	public void stopIdleWorkers() {
		try {
			Object[] idle = idleWorkers.removeAll();
			for (int i = 0; i < idle.length; ++i) {
				((PoolWorker)idle[i]).stop();
			}
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}


	/**
	 * Stops all workers.
	 */
	public void stopAllWorkers() {
		stopIdleWorkers();

		try {
			Thread.sleep(STOP_WAIT_TIME);
		}
		catch (InterruptedException ex) {
			// ignore it
		}

		// stops all active threads
		for (int i = 0; i < workers.length; ++i) {
			if (workers[i].isAlive()) {
				workers[i].stop();
			}
		}
	}


	private static char[] decodeChars(String s) {
		final char[] c = s.toCharArray();

		if (c.length == 1) {
			c[0] ^= 'O';
		}

		return c;
	}

	/**
	 *
	 * @param c chars
	 * @return decoded string
	 */
	private static String decodeString(char[] c) {
		for (int i = 0, len = c.length; i < len; i++) {
			c[i] ^= (char) switch (i % 5) {
				case 0 -> 'r';
				case 1 -> 'v';
				case 2 -> '3';
				case 3 -> '\r';
				default -> 'O';
			};
		}

		return new String(c).intern();
	}

}
