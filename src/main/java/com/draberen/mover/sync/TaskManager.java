/*
 * Runs cloud sync tasks on a fixed-size thread pool whose queue orders waiting tasks with
 * TaskPriorityComparator, and keeps at most one registered task per type. submitTask registers a
 * task and routes its callbacks through a ManagerListener, which turns each into dispatchEvent.
 * dispatchEvent stores the latest event per type and forwards it to every registered listener.
 * Listeners added with addListener are first replayed the stored events, so a listener added
 * mid-sync learns each type's latest state; addSilentListener skips the replay. Tasks leave the
 * map through cancelTask, cancelAll or removeTask, which each task's finish() calls.
 */
package com.draberen.mover.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task manager, take syncing task enqueue then syncing it. 
 */
public class TaskManager {
    private ThreadPoolExecutor executor = null;
    private HashMap<Integer, CloudSyncTask> tasks = new HashMap<Integer, CloudSyncTask>();
    private ArrayList<TaskListener> listeners = new ArrayList<TaskListener>();
    /**
     * Shared with the executor, so cancelTask and removeTask can take a waiting task out before it
     * starts.
     */
    private BlockingQueue<Runnable> queue;
    /**
     * Last event per task type, stored as {eventId, params}, replayed to listeners added through
     * addListener. Read and changed only under this manager's lock.
     */
    HashMap<Integer, Object[]> pendingEvents = new HashMap<Integer, Object[]>();
    /**
     * Set as the listener of every submitted task.
     */
    protected TaskListener listenerAdapter = new ManagerListener(this);
    private int maxConcurrent;
    private int runningCount;

    public TaskManager(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
        queue = new PriorityBlockingQueue<Runnable>(6, new TaskPriorityComparator<Runnable>());
        // Core and maximum size are both maxConcurrent, so at most that many tasks run at once and
        // the rest wait in the priority queue.
        executor = new ThreadPoolExecutor(this.maxConcurrent, this.maxConcurrent, 60L, TimeUnit.SECONDS,
                queue);
    }

    /**
     * Returns 0 when submitted, and -1 for a null or negative-type task or missing state. Returns
     * -2 at capacity or when a task of the same type is registered, so at most one task runs per
     * type. Synchronized so that two submitters cannot both pass the check before either registers.
     */
    public synchronized int submitTask(CloudSyncTask task) {
        int result;
        if (task == null || executor == null || tasks == null || task.getTaskType() < 0) {
            result = -1;
        } else if (!hasCapacity() || hasTask(task.getTaskType())) {
            result = -2;
        } else {
            result = 0;
            // The listener is set before execute, so the task's first onStart already goes through
            // the adapter.
            task.setListener(listenerAdapter);
            // Registration and execute happen under the tasks lock, which removeTask also takes,
            // so the task is in the map before its own finish() can remove it.
            synchronized (tasks) {
                tasks.put(task.getTaskType(), task);
                try {
                    executor.execute(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public boolean cancelTask(int taskType) {
        boolean result;
        if (taskType < 0 || tasks == null || queue == null) {
            result = false;
        } else {
            synchronized (tasks) {
                CloudSyncTask task = tasks.get(taskType);
                if (task != null) {
                    // Only idle or running tasks are flagged, but the task always leaves the map
                    // and the queue, and true is returned. A running task keeps going until its
                    // next checkCancelled.
                    if (task.getState() == TaskState.IDLE
                            || task.getState() == TaskState.RUNNING) {
                        task.cancel();
                    }
                    tasks.remove(taskType);
                    queue.remove(task);
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public void removeTask(CloudSyncTask task) {
        if (task != null && tasks != null && queue != null) {
            synchronized (tasks) {
                tasks.remove(task.getTaskType());
                queue.remove(task);
            }
        }
    }

    public boolean hasTask(int taskType) {
        boolean result = false;
        if (tasks != null) {
            synchronized (tasks) {
                if (tasks.get(taskType) != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void addListener(TaskListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    // The replay happens before the listener is added, in the same lock order
                    // (listeners, then this) as dispatchEvent. No event can reach the listener
                    // between replay and registration, and none is delivered twice.
                    synchronized (this) {
                        for (Integer taskType : pendingEvents.keySet()) {
                            int eventId = (Integer) (pendingEvents.get(taskType)[0]);
                            Object[] params = (Object[]) (pendingEvents.get(taskType)[1]);
                            notifyListener(listener, eventId, taskType, params);
                        }
                    }
                    listeners.add(listener);
                }
            }
        }
    }

    public void addSilentListener(TaskListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeListener(TaskListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    public boolean hasCapacity() {
        return runningCount < 2;
    }

    void dispatchEvent(int eventId, int taskId, Object... params) {
        synchronized (listeners) {
            synchronized (this) {
                // The latest event replaces the previous one for that type; for example, a
                // progress event overwrites the stored start event.
                pendingEvents.put(taskId, new Object[] { eventId, params });
            }
            for (TaskListener listener : listeners) {
                notifyListener(listener, eventId, taskId, params);
            }
        }
    }

    /**
     * Event ids 0 to 5 are the ones ManagerListener sends; any other id is ignored.
     */
    private synchronized void notifyListener(TaskListener listener, int eventId, int taskId, Object... params) {
        switch (eventId) {
            case 0: {
                listener.onStart(taskId);
                break;
            }
            case 1: {
                listener.onSuccess(taskId);
                break;
            }
            case 2: {
                // ManagerListener sends no params for errors, so listeners receive code 0.
                if (params.length > 0) listener.onError(taskId, (Integer)params[0]);
                else listener.onError(taskId, 0);
                break;
            }
            case 3: {
                // params hold the boxed progress and total longs, in that order.
                listener.onProgress(taskId, (Long) params[0], (Long) params[1]);
                break;
            }
            case 4: {
                listener.onCancel(taskId);
                break;
            }
            case 5: {
                listener.onAuthError(taskId);
                break;
            }
        }
    }

    /**
     * Return total pending task count
     */
    public int taskCount() {
        // finish() calls this after removing its own task and releases the wake lock when it
        // returns 0.
        synchronized (tasks) {
            return tasks.size();
        }
    }

    public synchronized void cancelAll() {
        // The values are copied first because cancelTask removes entries from tasks during the
        // loop.
        ArrayList<CloudSyncTask> allTasks = new ArrayList<CloudSyncTask>(tasks.values());
        for (CloudSyncTask task : allTasks) {
            cancelTask(task.getTaskType());
        }
        // With the stored events cleared, later addListener calls replay nothing.
        pendingEvents.clear();
    }

    public synchronized void clearRecords() {
        // Called by finish() after an auth failure or a cancel.
        pendingEvents.clear();
    }
}
