/*
 * Creates executors, either a pool sized from the processor count or a single-thread serial one,
 * and stops them with shutdownNow.
 */
package app.dictionary.text;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    /**
     * Read once at class load.
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * shutdownNow interrupts running tasks and drops queued ones; null or already-shut-down
     * services are left alone.
     */
    public static void shutdownService(ExecutorService service) {
        if (service != null && !service.isShutdown()) {
            service.shutdownNow();
        }
    }
    /**
     * Extra threads beyond cpuCount start only when the queue refuses a task, and this unbounded
     * queue accepts every task, so work beyond cpuCount waits in the queue.
     */
    public static ExecutorService createPool() {
        return new ThreadPoolExecutor(cpuCount,
                cpuCount * 2,
                2400L * 2,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                (ThreadFactory) Thread::new);
    }
    public static ExecutorService createSerialExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
