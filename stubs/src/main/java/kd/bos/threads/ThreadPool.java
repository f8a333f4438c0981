/* Stand-in for the host platform: a named thread pool. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    /** 在池中执行任务（上下文为进程内唯一的 RequestContext） */
    public void execute(Runnable task, RequestContext context) {
        executor.execute(task);
    }
}
