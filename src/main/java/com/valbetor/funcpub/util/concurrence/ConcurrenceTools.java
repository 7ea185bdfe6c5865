/*
 * Runs queued TaskGroups one after another in the background, each on its own fixed pool of
 * c_number threads. addTask appends to the synchronized taskPool and, while isShutdown is set,
 * clears it and starts a dispatcher thread. That thread loops without pausing, and each time no
 * pool exists or the previous one has terminated, it hands the head group to ThreadPool, shuts
 * that pool down and removes the head. finishWaiting blocks until the queue is empty and the pool
 * has terminated, then sets isShutdown, which ends the dispatcher; a later addTask starts a new
 * one.
 */
package com.valbetor.funcpub.util.concurrence;

import com.valbetor.jraf.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @classname:ConcurrenceTools.java
 * 
 * @description:并发工具类.
 * 
 */
public class ConcurrenceTools {

    // 任务池.
    private List<TaskGroup> taskPool = null;

    // 线程池.
    private ExecutorService threadPool = null;

    /**
     * The dispatcher reads this on every pass of its loop; volatile, so the value set by
     * finishWaiting on another thread is seen and the loop stops.
     */
    private volatile boolean isShutdown = true;

    // 并发数
    private int c_number = 0;

    private Log log = new Log(ConcurrenceTools.class);

    public ConcurrenceTools(int concurrenceNum) throws ConcurrenceNumberException {
        taskPool = Collections.synchronizedList(new ArrayList<TaskGroup>());
        // Counts below 1 are refused, so 0 throws here and every pool gets at least one thread.
        if (concurrenceNum < 1) {
            throw new ConcurrenceNumberException();
        }
        c_number = concurrenceNum;
    }

    public void addTask(TaskGroup groupTasks) {
        taskPool.add(groupTasks);
        if (isShutdown) {
            isShutdown = false;
            executeTask();
        }
    }

    /**
     * 等待所有任务处理结束,再执行后续操作.
     */
    public void finishWaiting() {
        // Polls once a second and returns when the queue is empty and no pool is still running,
        // or when the waiting thread is interrupted.
        while (true) {
            int tempTaskNum = taskPool.size();
            if ((threadPool == null || threadPool.isTerminated()) && tempTaskNum == 0) {
                // 程序运行结束,置为初始状态.
                isShutdown = true;
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                log.logError(e.getMessage());
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void executeTask() {
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (isShutdown) {
                        break;
                    }
                    int tempTaskNum = taskPool.size();
                    if (threadPool == null || threadPool.isTerminated()) {
                        if (tempTaskNum > 0) {
                            TaskGroup taskGroup = taskPool.get(0);
                            if (taskGroup != null && taskGroup.getGroupSize() > 0) {
                                threadPool = Executors.newFixedThreadPool(c_number);
                                ThreadPool concurrece = ThreadPool.addTask(taskGroup, threadPool);
                                // 运行.
                                concurrece.execute();
                                // shutdown lets the submitted tasks finish but takes no new ones;
                                // isTerminated turns true only after they end, and only then does
                                // the next group start.
                                threadPool.shutdown();
                            }
                            // The head is removed even when its group has no names, so an empty
                            // group is dropped without creating a pool.
                            taskPool.remove(0);
                        }
                    }
                }
            };

        }.start();
    }

}
