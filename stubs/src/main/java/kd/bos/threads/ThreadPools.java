/* Stand-in for the host platform: thread pools on java.util.concurrent; standin awaitAll waits for every task. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPools {
    private static final Log LOGGER = LogFactory.getLog(ThreadPools.class);
    private static final Object LOCK = new Object();
    private static int pending;

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(newCachedExecutorService(name, coreSize, maxSize));
    }

    public static ExecutorService newCachedExecutorService(String name, int coreSize, int maxSize) {
        AtomicInteger count = new AtomicInteger();
        int core = Math.max(1, coreSize);
        return new ThreadPoolExecutor(core, Math.max(core, maxSize), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                task -> {
                    Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }) {
            @Override
            public void execute(Runnable task) {
                synchronized (LOCK) {
                    pending++;
                }
                super.execute(() -> {
                    try {
                        task.run();
                    } catch (Throwable e) {
                        LOGGER.error(name + " task failed", e);
                    } finally {
                        synchronized (LOCK) {
                            pending--;
                            LOCK.notifyAll();
                        }
                    }
                });
            }
        };
    }

    /** stand-in：等到所有池中提交的任务都结束 */
    public static void awaitAll() {
        synchronized (LOCK) {
            while (pending > 0) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
