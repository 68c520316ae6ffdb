package NOD.cli;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the executor that runs the PredictorRunners. initExecutor must be called before
 * getExecutor.
 */
class ExecutorFactory {

	static enum ExecutorType {
		/**
		 * A fixed pool that hands each task straight to a free thread; when none is free, the
		 * submitting thread runs the task itself, so reading the input waits for the workers.
		 */
		SynchroniousCallerRuns
	}

	private static ExecutorService executor;

	static void initExecutor(int threadNum, ExecutorType type) {
		switch (type) {
		case SynchroniousCallerRuns:
			// threadNum must be at least 1, else the constructor throws IllegalArgumentException.
			// The SynchronousQueue holds no task, so the caller runs it when all threads are busy.
			executor = new ThreadPoolExecutor(threadNum, threadNum, 0L, TimeUnit.MILLISECONDS,
					new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
		}
	}

	static ExecutorService getExecutor() {
		// Null until initExecutor has run.
		return executor;
	}
}
