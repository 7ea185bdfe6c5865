/*
 * Runs each Runnable of its list in list order on the calling thread, so one named group takes a
 * single pool worker.
 */
package com.valbetor.funcpub.util.concurrence;

import java.util.List;

/**
 * @classname:SingleGroup.java
 * 
 * @description:单个的任务组.
 * 
 */
public class SingleGroup implements Runnable {

    private List<Runnable> singleTask;

    public SingleGroup(List<Runnable> singleTask) {
        this.singleTask = singleTask;
    }

    @Override
    public void run() {
        for (int i = 0; i < singleTask.size(); i++) {
            singleTask.get(i).run();
        }
    }

}
