/*
 * Holds a value that may arrive later and queues callbacks until it does. apply runs a callback at
 * once if a value is present, otherwise queues it; setValue stores the value and drains the queue
 * in the order added. The mapping apply returns a new FutureValue that is filled from the
 * callback's result, so calls can be chained.
 */
package com.welsatra.common.android.utils.util;

import java.util.ArrayList;

/**
 * asynchronous result manage
 *
 */
public class FutureValue<T> {

    ArrayList<Runnable> reservedTasks = new ArrayList<Runnable>();

    /**
     * A null value means "not yet set", so callbacks given a null value are queued rather than
     * run.
     */
    T value = null;

    public void setValue(T value) {
        this.value = value;

        if (!reservedTasks.isEmpty()) {
            // The queue is copied and cleared before running, so callbacks that queue new work add
            // to an empty list instead of the one being iterated.
            ArrayList<Runnable> tasks = new ArrayList<Runnable>();
            tasks.addAll(reservedTasks);
            reservedTasks.clear();

            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    public interface Function1<T> {
        void call(T a);
    }

    public interface Function2<T, R> {

        R call(T a);
    }

    public interface Function<T> {

        void apply(T a);
    }

    public void apply(final Function1<T> func) {
        if (value == null) {
            reservedTasks.add(new Runnable() {
                @Override
                public void run() {
                    func.call(value);
                }
            });
        } else {
            func.call(value);
        }
    }

    /**
     * The returned FutureValue gets its value only when this one does; its own queued callbacks
     * run from inside that setValue call.
     */
    public <R> FutureValue<R> apply(final Function2<T, R> func) {

        final FutureValue<R> result = new FutureValue<R>();
        if (value == null) {
            reservedTasks.add(new Runnable() {
                @Override
                public void run() {
                    result.setValue(func.call(value));
                }
            });
        } else {
            result.setValue(func.call(value));
        }
        return result;
    }

}
