package com.briroto.android.hal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** @hide */
public class WorkerPool {
  private WorkerPool() {
  }

  /**
   * Obtain global instance of pool
   */
  public synchronized static WorkerPool getInstance() {
    if(null == instance) {
      instance = new WorkerPool();
      instance.start();
    }
    return instance;
  }

  /**
   * Instantiates an Executor service with corePoolSize and maxPoolSize limits
   */
  private void start() {
    taskQueue = new LinkedBlockingQueue<Runnable>();
    executor = new ThreadPoolExecutor(
            // 3 is the default size
            corePoolSize,
            // Thread never die so it wont create new threads beyond corePoolSize, thus this is not required.
            maxPoolSize,
            // Keep alive time is not used, since max thread size is equal to corePoolSize
            0L, TimeUnit.SECONDS,
            taskQueue);
  }

  /**
   * Schedule the runnable to the executor
   */
  public Future<?> submit(Runnable task) {
    if (null != executor) {
      return executor.submit(task);
    }
    // Executor is not running
    return null;
  }

  private ThreadPoolExecutor executor;
  private BlockingQueue<Runnable> taskQueue;

  private static WorkerPool instance;
  private static int corePoolSize = 3;
  private static int maxPoolSize = corePoolSize;
}
