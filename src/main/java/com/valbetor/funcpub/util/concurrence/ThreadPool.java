package com.valbetor.funcpub.util.concurrence;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * @classname:ThreadPool.java
 * 
 * @description:任务池.
 * 
 */
public class ThreadPool {

    private ExecutorService threadPool = null;

    private TaskGroup groupTask = null;

    private static ThreadPool tp = null;

    /**
     * 将每个任务加入对应的线程池,并执行.
     */
    public void execute() {
        // Uses the group and pool stored in this instance by addTask.
        Map<String, List<Runnable>> groupTasks = groupTask.getGroupTasks();
        List<String> keys = groupTask.getKeys();
        String key;
        for (int x = 0; x < keys.size(); x++) {
            key = keys.get(x);
            List<Runnable> list = groupTasks.get(key);
            // Default-group tasks are submitted separately and may run in parallel; any other
            // group becomes one SingleGroup task run sequentially.
            if (TaskGroup.DEFAULT_GROUP.equals(key)) {
                for (int i = 0; i < list.size(); i++) {
                    threadPool.execute(list.get(i));
                }
            } else {
                threadPool.execute(new SingleGroup(list));
            }
        }
    }

    /**
     * Stores both arguments in a new instance and returns it, so each call keeps its own
     * group and pool for execute.
     */
    public static ThreadPool addTask(TaskGroup groupTask1, ExecutorService threadPool1) {
        ThreadPool pool = new ThreadPool();
        pool.groupTask = groupTask1;
        pool.threadPool = threadPool1;
        tp = pool;
        return pool;
    }

}
