/*
 * Runs background work on four executors that stopAll rebuilds together: two priority pools, a
 * single-thread serial executor and a single-thread scheduler. Pool submissions are wrapped in
 * PriorityTask with a shared, increasing sequence number, so the pool queues order by priority and
 * then by submission order. Delayed work waits on the scheduler and is then handed to the main
 * pool at priority 0. Every method that touches the executor fields takes the runner's lock, so a
 * submit and stopAll cannot interleave.
 */
package com.caldario.mobilelib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 后台任务执行器。
 * <ul>
 * <li>execute / runOther: 共享线程池, priority 越大越先执行(同优先级先进先出)</li>
 * <li>runDb / executeSerial: 单线程串行执行, 用于数据库与需要顺序的任务</li>
 * <li>postDelayed / postDelayedBackground: 延时 delayMillis 毫秒后在后台执行</li>
 * <li>stopAll: 丢弃排队的任务, 中断正在执行的任务</li>
 * </ul>
 */
public class BackgroundTaskRunner {

    /**
     * Core and maximum size are equal and the queue is unbounded, so each pool runs at most 4
     * tasks at once and queues the rest. Priority only orders tasks that actually wait.
     */
    private static final int POOL_SIZE = 4;

    private static BackgroundTaskRunner instance;

    /**
     * One counter serves both pools; incrementAndGet gives each wrapped task a distinct,
     * increasing seq used as the tie-breaker.
     */
    private final AtomicLong sequence = new AtomicLong();

    private ThreadPoolExecutor pool;

    private ThreadPoolExecutor otherPool;

    private ExecutorService serial;

    private ScheduledExecutorService scheduler;

    public static synchronized BackgroundTaskRunner getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskRunner();
        }
        return instance;
    }

    private BackgroundTaskRunner() {
        createExecutors();
    }

    private void createExecutors() {
        pool = newPriorityPool("bg-task");
        otherPool = newPriorityPool("bg-other");
        serial = Executors.newSingleThreadExecutor(factory("bg-serial"));
        scheduler = Executors.newSingleThreadScheduledExecutor(factory("bg-delay"));
    }

    private ThreadPoolExecutor newPriorityPool(String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), factory(name));
        // Idle threads, core threads included, exit after 30 s, so an unused pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                // Threads are named like bg-task-1 and bg-task-2, with the count kept per factory.
                Thread t = new Thread(r, name + "-" + (++count));
                // Daemon threads do not keep the JVM from exiting.
                t.setDaemon(true);
                return t;
            }
        };
    }

    /**
     * 在线程池中执行
     *
     * @param runnable 任务
     * @param priority 优先级, 越大越先执行
     */
    public synchronized void execute(Runnable runnable, int priority) {
        submit(pool, runnable, priority);
    }

    public void execute(Runnable runnable) {
        execute(runnable, 0);
    }

    /**
     * 串行执行: 按提交顺序, 一次只执行一个
     */
    public synchronized void executeSerial(Runnable runnable) {
        serial.execute(runnable);
    }

    public void executeSerial(Runnable runnable, int priority) {
        // priority is ignored; serial tasks always run in submission order.
        executeSerial(runnable);
    }

    /**
     * 数据库任务, 串行执行
     */
    public void runDb(Runnable runnable, int priority) {
        // Shares the serial executor, so database tasks and executeSerial tasks run one at a time
        // in a single combined order.
        executeSerial(runnable);
    }

    /**
     * 其他任务, 在独立的线程池中执行
     */
    public synchronized void runOther(Runnable runnable, int priority) {
        submit(otherPool, runnable, priority);
    }

    /**
     * 延时 delayMillis 毫秒后在后台线程执行
     */
    public synchronized void postDelayed(final Runnable runnable, long delayMillis) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The scheduler thread only hands the task off, so a long task does not delay
                // other delayed tasks. The task goes to whichever pool exists when the delay ends.
                execute(runnable, 0);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * 同 {@link #postDelayed(Runnable, long)}
     */
    public void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public void postDelayedBackground(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /**
     * 停止全部任务: 排队和延时的任务被丢弃, 执行中的任务被中断; 之后提交的任务照常执行。
     */
    public synchronized void stopAll() {
        // shutdownNow drains queued tasks and interrupts running ones; tasks that ignore
        // interruption keep running. New executors are created right after, so later calls need no
        // restart.
        pool.shutdownNow();
        otherPool.shutdownNow();
        serial.shutdownNow();
        scheduler.shutdownNow();
        createExecutors();
    }

    private synchronized void submit(ThreadPoolExecutor executor, Runnable runnable, int priority) {
        // Null tasks are dropped silently.
        if (runnable == null) {
            return;
        }
        // PriorityBlockingQueue needs Comparable elements, and every task reaching these pools is
        // wrapped here as a PriorityTask.
        executor.execute(new PriorityTask(runnable, priority, sequence.incrementAndGet()));
    }

    private static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private final Runnable task;
        private final int priority;
        private final long seq;

        PriorityTask(Runnable task, int priority, long seq) {
            this.task = task;
            this.priority = priority;
            this.seq = seq;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityTask o) {
            // Priorities are compared without subtraction, so extreme values cannot overflow. For
            // example, A(priority 0, seq 1), B(5, 2) and C(5, 3) waiting in the queue run as B, C,
            // A.
            if (priority != o.priority) {
                return priority > o.priority ? -1 : 1;
            }
            return seq < o.seq ? -1 : (seq == o.seq ? 0 : 1);
        }
    }
}
