/*
 * A lazily created singleton, guarded by the class lock, that holds two single-thread executors.
 * Alarm tasks and notification tasks each run one at a time in submission order, independently of
 * each other.
 */
package com.elvano.push.localpush;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

	private static ThreadManager instance;

	public static synchronized ThreadManager getInstance() {

		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	private ExecutorService executorPool = Executors
			.newSingleThreadExecutor();
	private ExecutorService executorPoolNTF = Executors
			.newSingleThreadExecutor();

	private ThreadManager() {

	}

	public void executeAlarm(Runnable task) {
		executorPool.execute(task);
	}

	public void executeNTF(Runnable task) {
		executorPoolNTF.execute(task);
	}

}
