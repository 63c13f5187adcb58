/*
 * Orders queued tasks by descending task id, so a PriorityBlockingQueue, which takes the least
 * element first, starts the highest id first. Anything that is not a CloudSyncTask compares equal.
 */
package com.draberen.mover.sync;

import java.util.Comparator;

/**
 * Priority comparator for different types of tasks.
 */
class TaskPriorityComparator<T> implements Comparator<T> {

    @Override
    public int compare(T lTask, T rTask) {
        int result;
        if (lTask instanceof CloudSyncTask && rTask instanceof CloudSyncTask) {
            if (((CloudSyncTask) lTask).getTaskId() > ((CloudSyncTask) rTask).getTaskId()) result = -1;
            else if (((CloudSyncTask) lTask).getTaskId() < ((CloudSyncTask) rTask).getTaskId()) result = 1;
            else result = 0;
        } else {
            result = 0;
        }
        return result;
    }
}
