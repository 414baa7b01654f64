/*
 * Gives the app one shared scheduled thread pool through a lazily created singleton, and
 * getInstance re-checks inside a lock before constructing it. The pool keeps five core threads
 * named by MyThreadFactory, and AbortPolicy makes a rejected task throw
 * RejectedExecutionException.
 */
package com.cw.phoneclient.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class AppExecutors {

    private static AppExecutors instance;
    private static Object lock = new Object();

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    private final ScheduledThreadPoolExecutor schedule = new ScheduledThreadPoolExecutor(
            5, new MyThreadFactory("sc"), new ThreadPoolExecutor.AbortPolicy());

    private AppExecutors() {
    }

    public ScheduledThreadPoolExecutor schedule() {
        return schedule;
    }


    class MyThreadFactory implements ThreadFactory {

        private int count = 0;
        private final String name;

        MyThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1, so the first is named sc-1-Thread.
            count++;
            return new Thread(r, name + "-" + count + "-Thread");
        }
    }

}
