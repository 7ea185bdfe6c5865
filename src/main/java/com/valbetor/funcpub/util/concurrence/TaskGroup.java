/*
 * Collects Runnables under group names: a HashMap holds each name's task list, and keys records
 * the names in first-use order, which ThreadPool.execute follows. Tasks filed under DEFAULT_GROUP,
 * the target of the one-argument addTask, go to the pool one by one, while every other name runs
 * as one sequential SingleGroup.
 */
package com.valbetor.funcpub.util.concurrence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @classname:TaskGroup.java
 * 
 * @description:每个任务组.
 * 
 */
public class TaskGroup {

    // 默认分组.
    public static final String DEFAULT_GROUP = "valbetor-default";

    // 每个任务组.
    private Map<String, List<Runnable>> groupTasks = null;

    // 所有组名.
    private List<String> keys = null;

    public TaskGroup() {
        groupTasks = new HashMap<String, List<Runnable>>();
        keys = new ArrayList<String>();
    }

    /**
     * 具体的任务添加.
     * 
     * @param task
     */
    public void addTask(Runnable task) {
        List<Runnable> list = groupTasks.get(DEFAULT_GROUP);
        if (list == null) {
            list = new ArrayList<Runnable>();
            // A name joins keys only when its list is first created, so keys holds each name once.
            keys.add(DEFAULT_GROUP);
        }
        list.add(task);
        groupTasks.put(DEFAULT_GROUP, list);
    }

    /**
     * 指定任务组的任务添加.
     * 
     * @param task
     * @param groupStr
     */
    public void addTask(Runnable task, String groupStr) {
        List<Runnable> list = groupTasks.get(groupStr);
        if (list == null) {
            list = new ArrayList<Runnable>();
            keys.add(groupStr);
        }
        list.add(task);
        groupTasks.put(groupStr, list);
    }

    public Map<String, List<Runnable>> getGroupTasks() {
        return groupTasks;
    }

    public List<String> getKeys() {
        return keys;
    }

    /**
     * Counts distinct group names, not tasks: three default tasks plus two under one other name
     * give 2, and ConcurrenceTools skips a group where this is 0.
     */
    public int getGroupSize() {
        Set<String> keySet = groupTasks.keySet();
        return keySet.size();
    }

}
