/*
 * Runs font work on background threads and hands the results back. createThreadPool builds a
 * one-thread pool whose threads set their own Android priority when they start. runAndReply runs a
 * Callable there and posts its result to the handler from MainHandler.get(). runWithTimeout blocks
 * the caller for a bounded wait and rethrows failures.
 */
package font;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.core.util.Consumer;

abstract class FontExecutors {

    /**
     * With no core threads and an unbounded queue, one worker starts when a task arrives and none
     * exists, so tasks run one at a time in order. keepAliveTime is in milliseconds and must be
     * positive, because allowCoreThreadTimeOut(true) rejects zero.
     */
    static ThreadPoolExecutor createThreadPool(String threadName, int priority, int keepAliveTime) {
        ThreadFactory factory = new PriorityThreadFactory(threadName, priority);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0 /* core pool sz */,
                1 /* max pool sz */, keepAliveTime, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static void runAndReply(final Executor executor, final Callable callable,
                            final Consumer replyCallback) {

        Handler handler = MainHandler.get();
        executor.execute(new CallableReplyRunnable(handler, callable, replyCallback));
    }

    /**
     * Throws through an unchecked cast so that a checked exception can escape without being
     * declared. It never returns; the RuntimeException return type only lets callers write throw
     * before the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static Object runWithTimeout(ExecutorService es, Callable callable, int timeout) throws InterruptedException {
        Future future = es.submit(callable);

        // A failure inside the callable leaves as a RuntimeException wrapping the
        // ExecutionException. Running past timeout milliseconds leaves as an InterruptedException
        // with the message timeout.
        try {
            return future.get((long) timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw rethrowUnchecked(new RuntimeException(e));
        } catch (TimeoutException e) {
            throw rethrowUnchecked(new InterruptedException("timeout"));
        }
    }

    private static class CallableReplyRunnable implements Runnable {
        private Callable callable;
        private Consumer replyCallback;
        private Handler handler;

        CallableReplyRunnable(Handler handler, Callable callable, Consumer replyCallback) {
            this.callable = callable;
            this.replyCallback = replyCallback;
            this.handler = handler;
        }

        @Override
        public void run() {
            Object result = null;

            try {
                result = callable.call();
            } catch (Exception e) {
                // On failure the callback receives null.
            }

            final Consumer callback = replyCallback;
            final Object value = result;
            // The reply runs on the handler's thread, not on the pool thread that ran the
            // callable.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.accept(value);
                }
            });

        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        private String threadName;
        private int priority;


        PriorityThreadFactory(String threadName, int priority) {
            this.threadName = threadName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new PriorityThreadFactory.PriorityThread(runnable, this.threadName, this.priority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Process.setThreadPriority(int) changes the calling thread, so it must run here,
                // inside the new thread.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }
}
